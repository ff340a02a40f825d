package qy.game.kuiba;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
