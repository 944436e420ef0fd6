package unnamed;

import androidx.core.app.JobIntentService;

/**
 * Base of the app's queued background jobs: work is queued with {@code enqueueWork(context,
 * service, jobId, intent)} and handled one intent at a time in {@code onHandleWork}.
 */
public abstract class QueuedJobService extends JobIntentService {
}
