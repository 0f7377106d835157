// Stand-in for com.tangxiaolv.telegramgallery.GalleryConfig (TelegramGallery library; written from the app's callers).
package com.tangxiaolv.telegramgallery;

import java.io.Serializable;

/** What GalleryActivity lets the user pick. */
public class GalleryConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int limitPickPhoto = 9;
    private boolean singlePhoto;
    private String hintOfPick;
    private String[] filterMimeTypes = new String[0];

    private GalleryConfig() {
    }

    public int getLimitPickPhoto() {
        return limitPickPhoto;
    }

    public boolean isSinglePhoto() {
        return singlePhoto;
    }

    public String getHintOfPick() {
        return hintOfPick;
    }

    public String[] getFilterMimeTypes() {
        return filterMimeTypes.clone();
    }

    public static class Build {
        private final GalleryConfig config = new GalleryConfig();

        /** Most photos one pick may return. */
        public Build limitPickPhoto(int limit) {
            config.limitPickPhoto = limit;
            return this;
        }

        /** One photo only: a tap returns it at once. */
        public Build singlePhoto(boolean single) {
            config.singlePhoto = single;
            return this;
        }

        /** Shown when the user tries to pick more than the limit. */
        public Build hintOfPick(String hint) {
            config.hintOfPick = hint;
            return this;
        }

        /** MIME types left out of the list (e.g. "image/gif"); empty keeps every image. */
        public Build filterMimeTypes(String[] types) {
            config.filterMimeTypes = types != null ? types.clone() : new String[0];
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }
}
