/*
 * Holds score, previous score, avatar, streak, name, score text, lives and correct count as fields
 * only.
 */
package game;

public final class SessionData {
    int score;
    int previousScore;
    int avatar;
    int streak;
    String name;
    String scoreText;
    int livesLeft;
    int correctCount;
}
