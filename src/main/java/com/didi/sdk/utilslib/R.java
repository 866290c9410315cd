package com.didi.sdk.utilslib;

public final class R {

    public static final class string {
        public static final int airport = 2131689530;
        public static final int app_name = 2131689540;
        public static final int ata = 2131689543;
        public static final int china_mobile = 2131689555;
        public static final int china_telecom = 2131689556;
        public static final int china_unicom = 2131689557;
        public static final int movistart = 2131689847;
        public static final int telcel = 2131690148;
    }
}
