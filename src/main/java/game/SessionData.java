package game;

public final class SessionData {
    int lives;
    int level;
    int speed;
    int index;
    String name;
    String url;
    int delay;
    int count;
}
