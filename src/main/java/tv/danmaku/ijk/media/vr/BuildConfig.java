package tv.danmaku.ijk.media.vr;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
