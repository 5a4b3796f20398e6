/*
 * Collects kits through Builder.addKit in the order they are added, and build passes that list to
 * a new AppInitializer. init stores the result as the single shared instance and replaces any
 * earlier one.
 */
package app.audio;

import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps the context and the kits (crash reporting and the like) that the app starts with.
 */
public class AppInitializer {
    private static AppInitializer instance;
    private Context context;
    private ArrayList<Object> kits;

    private AppInitializer(Context context, ArrayList<Object> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static void init(AppInitializer initializer) {
        instance = initializer;
    }

    public static class Builder {
        private Context context;
        /**
         * Each builder starts with its own empty list, so kits added to one builder never show up
         * in another.
         */
        private ArrayList<Object> kits = new ArrayList<Object>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addKit(Object kit) {
            kits.add(kit);
            return this;
        }

        public AppInitializer build() {
            return new AppInitializer(context, kits);
        }
    }
}
