/*
 * Holds the six colors used to style the schedule screen and its cards: page background, card
 * background, header background, and the title, description and header text colors. The fields are
 * set only by the private constructor, and only the nested Builder calls it, so a built instance
 * cannot be changed afterwards. Builder setters return the same builder so calls can be chained,
 * and any color left unset stays at the int default of 0. The Builder has no public modifier, so
 * only code in this package can build instances.
 */
package com.fenvitor.player.library.ui.engine.views.schedule;

public class ScheduleCardParams {
    private int titleTextColor;
    private int descriptionTextColor;
    private int cardBackgroundColor;
    private int headerBackgroundColor;
    private int headerTextColor;
    private int backgroundColor;

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getCardBackgroundColor() {
        return cardBackgroundColor;
    }

    public int getDescriptionTextColor() {
        return descriptionTextColor;
    }

    public int getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Parameters come in a different order from the field declarations: background, card
     * background, header background, title text, description text, header text.
     */
    private ScheduleCardParams(int backgroundColor, int cardBackgroundColor, int headerBackgroundColor, int titleTextColor, int descriptionTextColor, int headerTextColor) {
        this.titleTextColor = titleTextColor;
        this.descriptionTextColor = descriptionTextColor;
        this.cardBackgroundColor = cardBackgroundColor;
        this.headerBackgroundColor = headerBackgroundColor;
        this.headerTextColor = headerTextColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Each field mirrors one field of the outer class and is copied over only when build() runs.
     */
    final static class Builder {
        private int titleTextColor;
        private int descriptionTextColor;
        private int cardBackgroundColor;
        private int headerBackgroundColor;
        private int headerTextColor;
        private int backgroundColor;

        public Builder() {
        }

        public Builder withTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder withCardBackgroundColor(int cardBackgroundColor) {
            this.cardBackgroundColor = cardBackgroundColor;
            return this;
        }

        public Builder withDescriptionTextColor(int descriptionTextColor) {
            this.descriptionTextColor = descriptionTextColor;
            return this;
        }


        public Builder withHeaderTextColor(int headerTextColor) {
            this.headerTextColor = headerTextColor;
            return this;
        }

        public Builder withHeaderBackgroundColor(int headerBackgroundColor) {
            this.headerBackgroundColor = headerBackgroundColor;
            return this;
        }

        public Builder withBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public ScheduleCardParams build() {
            // Arguments must follow the constructor's order. All six are plain ints, so swapping
            // two still compiles and quietly exchanges those colors.
            return new ScheduleCardParams(backgroundColor, cardBackgroundColor, headerBackgroundColor, titleTextColor, descriptionTextColor, headerTextColor);
        }
    }
}
