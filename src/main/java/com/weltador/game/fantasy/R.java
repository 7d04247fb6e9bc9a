package com.weltador.game.fantasy;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int app_banner = 2131099744;
        
        private drawable() {}
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131558562;
        public static final int UnityThemeSelector = 2131558705;
        public static final int UnityThemeSelector_Translucent = 2131558706;
        
        private style() {}
    }

    public static final class xml {
        public static final int network_security_config = 2131689472;
        
        private xml() {}
    }

    public static final class string {
        public static final int app_name = 2131492891;
        public static final int facebook_app_id = 2131492935;
        public static final int game_view_content_description = 2131492937;
        
        private string() {}
    }

    public static final class mipmap {
        public static final int app_icon = 2131427328;
        public static final int app_icon_round = 2131427329;
        
        private mipmap() {}
    }
}
