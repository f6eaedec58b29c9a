// Stand-in for firebase-jobdispatcher's Job and its Builder (not served here).
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {
    final Class<? extends JobService> service;

    private Job(Class<? extends JobService> service) {
        this.service = service;
    }

    public static final class Builder {
        private Class<? extends JobService> service;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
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
            return new Job(service);
        }
    }
}
