/*
 * Base URLs for the production and test ad and impression servers; the request code picks the ad
 * base by its test flag.
 */
package jp.gardetia.adroute.config;

/**
 * Adrouteに関する定数用のクラス
 */
public class AdrouteConst {
    
    public static class AdrouteDomain{
        public static final String ACTUAL_DOMAIN = "http://ads.example";
        public static final String ACTUAL_IMP_DOMAIN = "http://imp.ads.example";
        public static final String TEST_DOMAIN = "http://test.ads.example";
        public static final String TEST_IMP_DOMAIN = "http://test.imp.ads.example";
    }
}
