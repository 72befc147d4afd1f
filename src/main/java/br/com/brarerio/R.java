package br.com.brarerio;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0017;
        public static final int activity_vertical_margin=0x7f0a004d;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02007e;
    }
    public static final class id {
    }
    public static final class layout {
        public static final int activity_main=0x7f040019;
    }
    public static final class menu {
        public static final int main=0x7f0f0001;
    }
    public static final class string {
        public static final int action_settings=0x7f080033;
        public static final int app_name=0x7f080037;
        public static final int hello_world=0x7f08005a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0005;
        public static final int AppTheme=0x7f0b0084;
    }
}
