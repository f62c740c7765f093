package game;

public final class SessionData {
    int points;
    int previousPoints;
    int avatar;
    int streak;
    String name;
    String pointsText;
    int hearts;
    int correctCount;
}
