// Stand-in for the Instreamatic Adman SDK, which no package registry serves: what an ad request
// asks for.
package com.instreamatic.adman;

public class AdmanRequest {
    private final int siteId;
    private final Region region;
    private final Type type;

    private AdmanRequest(int siteId, Region region, Type type) {
        this.siteId = siteId;
        this.region = region;
        this.type = type;
    }

    public static class Builder {
        private int siteId;
        private Region region = Region.GLOBAL;
        private Type type = Type.VOICE;

        public Builder() {
        }

        public Builder setSiteId(int siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder setRegion(Region region) {
            this.region = region;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public AdmanRequest build() {
            return new AdmanRequest(siteId, region, type);
        }
    }
}
