package info.meltanix.core;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int POLARITY=0x7f0a0000;
    }
    public static final class drawable {
        public static final int directory_icon=0x7f02001a;
        public static final int directory_up=0x7f02001b;
        public static final int file_icon=0x7f02001c;
        public static final int ic_launcher=0x7f02001f;
        public static final int icon=0x7f020024;
    }
    public static final class string {
        public static final int ALTITUDE=0x7f050021;
        public static final int BACK=0x7f050039;
        public static final int CITY=0x7f050020;
        public static final int CLEAR=0x7f05002b;
        public static final int CONFIRMATION=0x7f050048;
        public static final int COPIED_TO_CLIPBOARD=0x7f050046;
        public static final int COPY=0x7f050045;
        public static final int DOWNLOADING=0x7f050034;
        public static final int ENTER_PASSWORD=0x7f050032;
        public static final int FAR=0x7f050037;
        public static final int GO=0x7f050042;
        public static final int INPUT=0x7f05002c;
        public static final int INPUT_LANGUAGE=0x7f05002e;
        public static final int IS_SELECTED=0x7f050024;
        public static final int LOADING=0x7f05003e;
        public static final int MINUTES=0x7f05003c;
        public static final int NA=0x7f050022;
        public static final int NA_SPEECH_RECOGNITION=0x7f05003f;
        public static final int NEAR=0x7f050038;
        public static final int NOT_SUPPORTED=0x7f050043;
        public static final int NO_INTERNET=0x7f05003a;
        public static final int NO_STORAGE_EXT=0x7f05003b;
        public static final int OK=0x7f05003d;
        public static final int OPEN_FILE=0x7f050027;
        public static final int OUTPUT=0x7f05002d;
        public static final int OUTPUT_LANGUAGE=0x7f05002f;
        public static final int PASSWORD=0x7f050031;
        public static final int PAUSE=0x7f050035;
        public static final int PAUSED=0x7f050033;
        public static final int RATEAPP=0x7f050040;
        public static final int READ_FROM_FILE=0x7f050029;
        public static final int RESUME=0x7f050036;
        public static final int SAVE_FILE=0x7f050028;
        public static final int SAVE_TO_FILE=0x7f05002a;
        public static final int SEARCH=0x7f050041;
        public static final int SELECT_FILE=0x7f050026;
        public static final int SELECT_FOLDER=0x7f050025;
        public static final int SETTINGS=0x7f050030;
        public static final int SHARE=0x7f050023;
        public static final int SHARE_SEND=0x7f05004a;
        public static final int SYNCING=0x7f050049;
        public static final int UPDATING=0x7f050044;
        public static final int VIBRATION=0x7f050047;
    }
    public static final class style {
        /**
            Base application theme.
         */
        public static final int AppBaseTheme=0x7f090004;
        /**
            Application theme.
         */
        public static final int AppTheme=0x7f090005;
    }
}
