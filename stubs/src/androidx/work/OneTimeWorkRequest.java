// Stand-in for androidx.work.OneTimeWorkRequest (1.0.0-alpha): a worker class with its input, constraints and tags (the class name is a tag).
package androidx.work;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class OneTimeWorkRequest {
    final UUID id = UUID.randomUUID();
    final Class<? extends Worker> workerClass;
    final Data inputData;
    final Constraints constraints;
    final Set<String> tags;

    OneTimeWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        inputData = builder.inputData;
        constraints = builder.constraints;
        tags = Collections.unmodifiableSet(new LinkedHashSet<>(builder.tags));
    }

    /**
     * Has no initial delay, backoff or input-merger settings, which the library's Builder offers.
     */
    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private final Set<String> tags = new LinkedHashSet<>();
        private Data inputData = new Data.Builder().build();
        private Constraints constraints = new Constraints.Builder().build();

        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
            tags.add(workerClass.getName());
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() { return new OneTimeWorkRequest(this); }
    }
}
