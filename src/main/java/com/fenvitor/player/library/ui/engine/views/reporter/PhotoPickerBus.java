package com.fenvitor.player.library.ui.engine.views.reporter;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Carries what the user picked in the photo picker: an Image (a photo) or an Album (show the whole album).
 */
public class PhotoPickerBus extends EventBus<Object> {

    private static final PhotoPickerBus instance = new PhotoPickerBus();

    public static PhotoPickerBus getInstance() {
        return instance;
    }
}
