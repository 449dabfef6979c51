/*
 * Stand-in for the Logan logging library's LoganConfig (not served here): holds the paths that
 * Logan.init receives. The encryption key and IV are kept but not used; the stand-in writes plain text.
 */
package com.dianping.logan;

public class LoganConfig {

    String cachePath;
    String path;

    public static class Builder {
        private final LoganConfig config = new LoganConfig();

        public Builder setCachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            config.path = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            return this;
        }

        public Builder setEncryptIV16(byte[] iv) {
            return this;
        }

        public LoganConfig build() {
            return config;
        }
    }
}
