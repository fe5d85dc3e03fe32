package com.dianping.logan;

/**
 * Stand-in for Logan's settings (Logan is not served): where the log files are kept (path) and
 * where working copies are made (cache path).
 */
public class LoganConfig {
    final String cachePath;
    final String path;

    private LoganConfig(String cachePath, String path) {
        this.cachePath = cachePath;
        this.path = path;
    }

    public static class Builder {
        private String cachePath;
        private String path;

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * Only the two paths are needed here; Logan's builder also takes an encryption key and IV.
         */
        public LoganConfig build() {
            if (cachePath == null || path == null) {
                throw new IllegalArgumentException("cache path and path are required");
            }
            return new LoganConfig(cachePath, path);
        }
    }
}
