package tv.twitch.android.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.HashMap;

import timber.log.Timber;

/**
 * Base for services that run one job per monitored object and schedule the next run when a run
 * ends; jobIdMap holds the objects with a job pending.
 */
public abstract class PeriodicJobService extends JobService {

	public abstract static class Configuration {

		// These parameters should be set by the subclass.
		//
		public String tag;
		public Class serviceClass;

		//
		// End of parameters that should be set by the subclass.

		public long jobIntervalMilliseconds = 1000L * 60L;
		/**
		 * Keys are job ids from getJobId, values are the scheduled objects; every read and write
		 * happens while holding the configuration's lock.
		 */
		public HashMap<Integer, Object> jobIdMap = new HashMap<>();
		/**
		 * Slack added after the interval, so with the defaults a job runs between 60 and 65
		 * seconds after it was scheduled.
		 */
		public long overrideDeadline = 1000L * 5L;

		/**
		 * Get the job ID for the identifier. Must be unique. Should be thread safe.
		 *
		 * @param identifier An identifier for the job.
		 * @return Job id.
		 */
		public abstract int getJobId(final Context context, final Object identifier);

		/**
		 * Get the persistable bundle for the identifier. Should be thread safe.
		 *
		 * @param identifier An identifier for the job.
		 * @return Persistable bundle.
		 */
		public abstract PersistableBundle getJobBundle(final Context context, final Object identifier);

		protected Configuration() {
		}
	}

	/**
	 * Only call if the object is already monitored
	 */
	protected static void cancelJob(Configuration configuration, Context context, final Object object) {
		// Locking the configuration keeps the check and the removal from interleaving with a
		// concurrent schedulePeriodic for the same id.
		synchronized (configuration) {
			int jobId = configuration.getJobId(context, object);
			if (!configuration.jobIdMap.containsKey(jobId)) {
				Timber.d("cancelJob - Not scheduled, skipping");
				return;
			}

			JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			if (jobScheduler == null) {
				Timber.e("Could not get JobScheduler");
				return;
			}

			Timber.d("Cancelling job: " + object.toString());

			// The pending job is cancelled with the system as well as dropped from the map.
			jobScheduler.cancel(jobId);
			cleanUpJob(configuration, context, object, false);
		}
	}

	/**
	 * Removes the job from the map and, when reschedule is true, schedules the next run; an id
	 * that is not in the map is only logged.
	 */
	protected static void cleanUpJob(Configuration configuration, Context context, final Object object, boolean reschedule) {
		synchronized (configuration) {
			// Clean up the job info.
			{
				int jobId = configuration.getJobId(context, object);
				if (!configuration.jobIdMap.containsKey(jobId)) {
					Timber.d("jobFinished - Job not found");
				}

				configuration.jobIdMap.remove(jobId);
			}
		}
		// Runs outside the lock, but schedulePeriodic takes the same lock and checks the map
		// again, so a second entry is never added.
		if (reschedule) {
			schedulePeriodic(configuration, context, object);
		}
	}

	/**
	 * Schedule a periodic job.
	 */
	protected static void schedulePeriodic(Configuration configuration, final Context context, final Object object) {
		Timber.d("schedulePeriodic");

		synchronized (configuration) {
			final int jobId = configuration.getJobId(context, object);
			// An id already in the map means a run is pending, so a repeat call returns without
			// creating a second job.
			if (configuration.jobIdMap.containsKey(jobId)) {
				Timber.d("schedulePeriodic - Already scheduled");
				return;
			}

			// Get the JobScheduler.
			JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			if (jobScheduler == null) {
				Timber.e("Could not get JobScheduler");
				return;
			}

			ComponentName componentName = new ComponentName(context, configuration.serviceClass);
			PersistableBundle persistableBundle = configuration.getJobBundle(context, object);
			JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName)
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					.setExtras(persistableBundle);

			// Minimum latency plus override deadline gives a one-shot job that repeats only when
			// it is rescheduled, not a JobInfo periodic job.
			builder.setMinimumLatency(configuration.jobIntervalMilliseconds);
			builder.setOverrideDeadline(configuration.jobIntervalMilliseconds + configuration.overrideDeadline);

			JobInfo jobInfo = builder.build();
			int result = jobScheduler.schedule(jobInfo);
			if (result == JobScheduler.RESULT_SUCCESS) {
				// The map is updated only on success, so a failed schedule can be retried by
				// calling again.
				configuration.jobIdMap.put(jobId, object);
			} else {
				Timber.e("schedule - Failed to schedule job: " + object.toString());
			}
		}

		Timber.d("Scheduled refresh job: " + object.toString());
	}
}
