package com.facebook.share.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's photo share content.
 */
public class SharePhotoContent {
    private final List<Bitmap> photos;

    private SharePhotoContent(List<Bitmap> photos) {
        this.photos = photos;
    }

    public List<Bitmap> getPhotos() {
        return photos;
    }

    public static class Builder {
        private final List<Bitmap> photos = new ArrayList<>();

        /**
         * The SDK's addPhoto takes a SharePhoto, not a Bitmap.
         */
        public Builder addPhoto(Bitmap photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
