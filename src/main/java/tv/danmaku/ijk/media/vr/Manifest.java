/*
 * Holds the push-message permission name as a string constant.
 */
package tv.danmaku.ijk.media.vr;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "tv.danmaku.ijk.media.vr.permission.JPUSH_MESSAGE";
    }
}
