/*
 * Holds score, previous score, avatar, correct count, name, score text, lives and streak as fields
 * only.
 */
package game3;

public final class SessionData {
    int score;
    int previousScore;
    int avatar;
    int correctCount;
    String name;
    String scoreText;
    int livesLeft;
    int streak;
}
