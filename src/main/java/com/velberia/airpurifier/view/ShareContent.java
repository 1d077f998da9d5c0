/*
 * Carries the title, description, images and link handed to each share target.
 */
package com.velberia.airpurifier.view;

import android.graphics.Bitmap;

public final class ShareContent {
    public String title;
    public String description;
    public Bitmap image;
    public Bitmap thumbnail;
    public String url;
}
