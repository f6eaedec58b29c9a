// Stand-in for firebase-jobdispatcher's Job and its Builder (not served here).
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {
    final Class<? extends JobService> service;
    private final String tag;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Job build() {
            if (service == null || tag == null) throw new IllegalArgumentException("A job needs a service and a tag");
            return new Job(this);
        }
    }
}
