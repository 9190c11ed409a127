/*
 * Runs one periodic job per channel type to keep that launcher row's preview programs in step with
 * freshly fetched streams. onStartJob reads the channel type back from the job extras and starts
 * SyncProgramsTask. The task finds the channel row by its deeplink, confirms the row exists and
 * blocks on an asynchronous stream fetch for up to 20 seconds. It then rewrites the programs by
 * position: it reuses existing program IDs, inserts extra programs and deletes surplus ones. Every
 * scheduling, cancel and cleanup call shares one static configuration, so job IDs and extras stay
 * consistent.
 */
package tv.twitch.android.recommendations.api26;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Debug;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.media.tv.Channel;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;

import java.util.List;

import timber.log.Timber;

import tv.twitch.ResultContainer;
import tv.twitch.android.apps.ITokenListener;
import tv.twitch.android.apps.LegacyAppBridge;
import tv.twitch.android.net.ErrorType;
import tv.twitch.android.recommendations.common.MixedRecommendations;
import tv.twitch.android.recommendations.common.model.TwitchStreamModel;
import tv.twitch.android.recommendations.common.net.FeaturedStreamsRequest;
import tv.twitch.android.recommendations.common.net.MyFollowedStreamsRequest;
import tv.twitch.android.recommendations.common.net.PopularStreamsRequest;
import tv.twitch.android.recommendations.common.net.StreamRequestBase;
import tv.twitch.android.service.PeriodicJobService;

@TargetApi(Build.VERSION_CODES.O)
public class SyncChannelProgramsJobService extends PeriodicJobService {

	/**
	 * Shared by schedulePeriodic, cancelJob and every cleanUpJob call, so all of them derive the
	 * same job ID and extras for a given channel type.
	 */
	private static PeriodicConfiguration mPeriodicConfiguration = new PeriodicConfiguration();

	/**
	 * Offset added to the channel type value, so the four types get job IDs 2 through 5. For
	 * example, PopularStreams (value 3) gets 2 + 3 = 5.
	 */
	private static final int BASE_JOB_ID = 2;

	/**
	 * 5 × 60 × 1000 = 300000 ms, which is five minutes between runs.
	 */
	private static final int JOB_INTERVAL_MS = 5 * 60 * 1000;

	/**
	 * Passed as the limit to every stream request below.
	 */
	private static final int REQUEST_LIMIT = 10;

	private static class PeriodicConfiguration extends PeriodicJobService.Configuration {
		PeriodicConfiguration() {
			jobIntervalMilliseconds = SyncChannelProgramsJobService.JOB_INTERVAL_MS;
			serviceClass = SyncChannelProgramsJobService.class;
		}

		@Override
		public PersistableBundle getJobBundle(Context context, Object key) {
			PersistableBundle jobExtras = new PersistableBundle();
			jobExtras.putLong(TvContractCompat.EXTRA_CHANNEL_ID, ((AndroidChannelType) key).value);
			return jobExtras;
		}

		@Override
		public int getJobId(Context context, Object key) {
			return (BASE_JOB_ID + (int) ((AndroidChannelType) key).value);
		}
	}

	/**
	 * Returns null when the job has no extras or when the stored value matches no type. A missing
	 * key reads as -1, which lookup turns into null.
	 */
	private AndroidChannelType getAndroidChannelType(JobParameters params) {
		PersistableBundle bundle = params.getExtras();
		if (bundle == null) {
			return null;
		}

		return AndroidChannelType.lookup(bundle.getLong(TvContractCompat.EXTRA_CHANNEL_ID, -1L));
	}

	/**
	 * SyncProgramsTask calls these from its AsyncTask completion callbacks, which run on the main
	 * thread.
	 */
	public interface IUpdateListener {
		void onCancelled();
		void onComplete(boolean result);
	}

	public static void schedulePeriodic(Context context, AndroidChannelType androidChannelType) {
		schedulePeriodic(mPeriodicConfiguration, context, androidChannelType);
	}

	public static void cancelJob(Context context, AndroidChannelType androidChannelType) {
		cancelJob(mPeriodicConfiguration, context, androidChannelType);
	}

	@NonNull
	private static PreviewProgram buildProgram(AndroidChannelType channelType,
	                                           AndroidChannelInstanceId channelId,
	                                           TwitchStreamModel recommendation) {
		// Poster art comes from the "large" entry of the stream's preview image map.
		Uri imageUri = Uri.parse(recommendation.getPreviewImageURLs().get("large"));
		Uri intentUri = Uri.parse(recommendation.getDeeplinkUri(channelType.referrer));

		PreviewProgram.Builder builder = new PreviewProgram.Builder();
		// Each program is a clip; the referrer in the deeplink tells apart which channel row the
		// launch came from.
		builder.setChannelId(channelId.value)
	    	.setType(TvContract.PreviewPrograms.TYPE_CLIP)
	        .setTitle(recommendation.getChannel().getDisplayName())
	        .setDescription(recommendation.getSummary().toString())
	        .setPosterArtUri(imageUri);
	    builder.setIntentUri(intentUri);

        return builder.build();
	}

    /**
     * startPosition carries the offset reported by the request. syncPrograms ignores it.
     */
    private interface IFetchListener {
		void onFetchSucceeded(List<TwitchStreamModel> newStreams, int startPosition);
		void onFetchFailed(ErrorType errorType);
    }

	/**
	 * Pairs recommendations with existing program IDs by list position. Suppose there are 3 old
	 * IDs and 5 recommendations: indices 0 to 2 are updated in place and 3 to 4 are inserted. With
	 * 6 old IDs and 4 recommendations, indices 0 to 3 are updated and 4 to 5 are deleted. Each
	 * recommendation ends up carrying the provider program ID it was written to.
	 */
	private static void updatePrograms(Context context,
	                                       AndroidChannelType channelType,
	                                       AndroidChannelInstanceId channelId,
	                                       List<AndroidProgramInstanceId> oldProgramIds,
	                                       List<TwitchStreamModel> recommendations) {

		for (int i = 0; i < recommendations.size(); i++) {
			TwitchStreamModel recommendation = recommendations.get(i);
            if (i >= oldProgramIds.size()) {
	            // New recommendation

	            // Create a new PreviewProgram from the recommendation.
	            PreviewProgram previewProgram = buildProgram(channelType, channelId, recommendation);

	            // Add the program as a new preview program for the channel.
	            ContentValues contentValues = previewProgram.toContentValues();
	            long programId = ContentUris.parseId(context.getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, contentValues));
	            Timber.d("Inserted new program: " + programId);

	            // Save the preview program ID.
	            recommendation.setAndroidProgramId(new AndroidProgramInstanceId(programId));
            } else {
                // Update existing program
                AndroidProgramInstanceId programInstanceId = oldProgramIds.get(i);
                ContentValues contentValues = buildProgram(channelType, channelId, recommendation).toContentValues();
                // Overwrites the existing row at position i with the new stream's values. The
                // program ID stays the same while its content changes.
                context.getContentResolver().update(TvContractCompat.buildPreviewProgramUri(programInstanceId.value), contentValues, null, null);
                Timber.v("Updated program: " + programInstanceId.value);

                // Save the preview program ID.
	            recommendation.setAndroidProgramId(programInstanceId);
            }
        }

		// Remove old preview programs that no longer exist
		for (int i = recommendations.size(); i < oldProgramIds.size(); ++i) {
			AndroidProgramInstanceId programId = oldProgramIds.get(i);
			if (programId != null) {
				Timber.d("Removed program: " + programId.value);
				context.getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(programId.value), null, null);
			}
		}
    }

	private static void deletePrograms(Context context, List<AndroidProgramInstanceId> oldPrograms) {
		if (oldPrograms.isEmpty()) {
			return;
		}

		int total = 0;
		for (AndroidProgramInstanceId programId : oldPrograms) {
			total += context.getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(programId.value), null, null);
		}
		Timber.d("Deleted " + total + " programs");
	}

	/**
	 * Returns false if the channel type is not handled, in which case no fetch was started.
	 */
	private static boolean fetchStreamsForChannelType(Context context, AndroidChannelType androidChannelType, IFetchListener listener) {
		// Dispatches on the channel type and starts one asynchronous request, then returns true
		// before any result arrives. Each callback wraps the listener call in try/catch, so an
		// exception thrown by the listener is logged and does not escape into the request code.
		if (androidChannelType == AndroidChannelType.PopularStreams) {
			PopularStreamsRequest.fetch(context, REQUEST_LIMIT, new StreamRequestBase.IListener() {
				@Override
				public void onFetchFailed(ErrorType errorType) {
					Timber.e("fetchStreamsForChannelType - failed to fetch popular streams: " + errorType);
					try {
						listener.onFetchFailed(errorType);
					} catch (Exception ex) {
						Timber.e("onFetchFailed exception: " + ex.toString());
					}
				}

				@Override
				public void onFetchSucceeded(List<TwitchStreamModel> streams, int offset) {
					try {
						listener.onFetchSucceeded(streams, offset);
					} catch (Exception ex) {
						Timber.e("onFetchSucceeded exception: " + ex.toString());
					}
				}
			});
			return true;
		} else if (androidChannelType == AndroidChannelType.FeaturedStreams) {
			FeaturedStreamsRequest.fetch(context, REQUEST_LIMIT, new StreamRequestBase.IListener() {
				@Override
				public void onFetchFailed(ErrorType errorType) {
					Timber.e("fetchStreamsForChannelType - failed to fetch featured streams: " + errorType);
					try {
						listener.onFetchFailed(errorType);
					} catch (Exception ex) {
						Timber.e("onFetchFailed exception: " + ex.toString());
					}
				}
				@Override
				public void onFetchSucceeded(List<TwitchStreamModel> streams, int offset) {
					try {
						listener.onFetchSucceeded(streams, offset);

					} catch (Exception ex) {
						Timber.e("onFetchSucceeded exception: " + ex.toString());
					}
				}
			});
			return true;
		} else if (androidChannelType == AndroidChannelType.FollowedStreams) {
			// The followed row depends on the user's OAuth token, so the stream request starts
			// only inside the token callback.
			LegacyAppBridge.fetchOAuthToken(context, new ITokenListener() {
				@Override
				public void onTokenFetchComplete(String token) {
					MyFollowedStreamsRequest.fetch(context, token, REQUEST_LIMIT, new StreamRequestBase.IListener() {
						@Override
						public void onFetchFailed(ErrorType errorType) {
							Timber.e("fetchStreamsForChannelType - failed to fetch followed streams: " + errorType);
							try {
								listener.onFetchFailed(errorType);
							} catch (Exception ex) {
								Timber.e("onFetchFailed exception: " + ex.toString());
							}
						}
						@Override
						public void onFetchSucceeded(List<TwitchStreamModel> streams, int offset) {
							try {
								listener.onFetchSucceeded(streams, offset);
							} catch (Exception ex) {
								Timber.e("onFetchSucceeded exception: " + ex.toString());
							}
						}
					});
				}

				@Override
				public void onTokenFetchFailed(String error, String errorDescription) {
					Timber.e("fetchStreamsForChannelType - OAuth token fetch failed: " + errorDescription);
					try {
						// A token failure is reported to the listener as Unauthorized, so
						// syncPrograms treats it like any other failed fetch.
						listener.onFetchFailed(ErrorType.Unauthorized);
					} catch (Exception ex) {
						Timber.e("onTokenFetchFailed - exception: " + errorDescription);
					}
				}
			});
			return true;
		} else if (androidChannelType == AndroidChannelType.RecommendedStreams) {
			// The mixed fetch offers only a completion callback, so the offset is always reported
			// as 0.
			MixedRecommendations.fetch(context, REQUEST_LIMIT, new MixedRecommendations.IListener() {
				@Override
				public void onFetchComplete(List<TwitchStreamModel> streams) {
					try {
						listener.onFetchSucceeded(streams, 0);
					} catch (Exception ex) {
						Timber.e("onFetchComplete exception: " + ex.toString());
					}
				}
			});
			return true;
		}
		Timber.e("fetchStreamsForChannelType - Unhandled channel type: " + androidChannelType.name);
		return false;
	}

	private static boolean syncPrograms(Context context,
										AndroidChannelType androidChannelType,
									 	AndroidChannelInstanceId androidChannelId) {
		// The steps run in this order: read the current program IDs, verify the channel row, fetch
		// streams, then rewrite the programs. Any failure returns false before anything in the
		// provider is touched.
		Timber.d("Sync programs for channel: " + androidChannelType.name + " (" + androidChannelId.value + ")");

		// Read before the fetch. The position of each ID decides which row a new stream
		// overwrites.
		List<AndroidProgramInstanceId> programIds = TvProvider.findProgramsForChannel(context, androidChannelId);
		boolean validChannelId = false;
		// Verify the channel exists
		try (Cursor cursor = context.getContentResolver().query(TvContractCompat.buildChannelUri(androidChannelId.value), null, null, null, null)) {
			if (cursor != null && cursor.moveToNext()) {
				Channel.fromCursor(cursor);
				validChannelId = true;
			} else {
				Timber.e("Channel not found: " + androidChannelId.value);
			}
		}

		if (!validChannelId) {
			return false;
		}

		// Get a new list of streams
		final ResultContainer<List<TwitchStreamModel>> newStreams = new ResultContainer<>();

		// This runs on the AsyncTask worker thread. The ConditionVariable makes it wait for the
		// fetch callback. Success and failure both open the condition, and a null result marks a
		// failure.
		final ConditionVariable condition = new ConditionVariable();
		if (!fetchStreamsForChannelType(context, androidChannelType, new IFetchListener() {
			@Override
			public void onFetchSucceeded(List<TwitchStreamModel> streams, int offset) {
				newStreams.result = streams;
				condition.open();
			}
			@Override
			public void onFetchFailed(ErrorType errorType) {
				newStreams.result = null;
				condition.open();
			}
		})) {
			Timber.e("Failed to kick off fetch");
			return false;
		}

		// Waits at most 20000 ms (20 s). If a callback arrives after the timeout it still sets
		// newStreams.result, but this method has already returned false.
		if (!condition.block(20000L)) {
			Timber.e("Fetch timed out");
			return false;
		}

		// Only the failure path leaves null. An empty list passes, and updatePrograms then deletes
		// every old program. For example, with 4 old IDs the update loop does nothing and the
		// delete loop removes indices 0 to 3.
		if (newStreams.result == null) {
			Timber.e("Fetch failed");
			return false;
		}

		// Update the preview programs
		updatePrograms(context, androidChannelType, androidChannelId, programIds, newStreams.result);
		return true;
	}

	/**
	 * Moves the channel lookup and the blocking sync off the main thread. The worker thread may
	 * block for up to 20 seconds waiting on the fetch.
	 */
	private static class SyncProgramsTask extends AsyncTask<Long, Void, Boolean> {
		private Context mContext; // Will want to set to null if complete otherwise leaks can occur (See method overrides below)
		final private AndroidChannelType mChannelType;
		final private IUpdateListener mListener;

		private SyncProgramsTask(Context context, AndroidChannelType androidChannelType, IUpdateListener listener) {
			// Runs on the thread that builds the task, which is before doInBackground starts.
			LegacyAppBridge.load();
			mContext = context;
			mChannelType = androidChannelType;
			mListener = listener;
		}

		@Override
		protected Boolean doInBackground(Long ... params) {
			Boolean ret = false;
			Timber.d("doInBackground");
			// Finds the provider channel row by the deeplink tied to this type. A null result
			// means no matching row was found, and the sync is skipped.
			AndroidChannelInstanceId androidChannelId = TvProvider.findChannelByDeeplink(mContext, TvProvider.getDeeplinkForChannelType(mChannelType));
			if (androidChannelId == null) {
				Timber.e("Invalid AndroidChannelType: " + mChannelType.name);
			} else {
				ret = syncPrograms(mContext, mChannelType, androidChannelId);
			}

			return ret;
		}

		public AndroidChannelType getChannelType() {
			return mChannelType;
		}

		@Override
		protected void onCancelled(Boolean result) {
			Timber.d("onCancelled");
			mContext = null;
			super.onCancelled(result);
			if (mListener != null) {
				mListener.onCancelled();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Timber.d("onPostExecute");
			mContext = null;
			super.onPostExecute(result);
			if (mListener != null) {
				mListener.onComplete(true);
			}
		}
	}

	@Override
	public void onCreate() {
		Timber.d("onCreate");
		// When a debugger is attached, waits for it before the service starts.
		if (Debug.isDebuggerConnected()) {
			Debug.waitForDebugger();
		}
		super.onCreate();
	}

	/**
	 * Returns true to tell the scheduler that the work continues asynchronously. The listener
	 * later calls jobFinished with no reschedule request. An unreadable channel type returns
	 * false, so the run ends immediately.
	 */
	@Override
	public boolean onStartJob(final JobParameters params) {
		if (Debug.isDebuggerConnected()) {
			Debug.waitForDebugger();
		}
		final AndroidChannelType channelType = getAndroidChannelType(params);
		if (channelType == null) {
			Timber.e("onStartJob - AndroidChannelType is invalid");
			return false;
		}

		Timber.d("onStartJob - " + channelType.name);

		Context context = this;
		SyncProgramsTask task = new SyncProgramsTask(this, channelType, new IUpdateListener() {
			@Override
			public void onComplete(boolean result) {
				Timber.d("onComplete - jobFinished");
				// Cleanup runs with the same shared configuration before jobFinished reports this
				// run done.
				cleanUpJob(mPeriodicConfiguration, context, channelType, true);
				jobFinished(params, false);
			}

			@Override
			public void onCancelled() {
				Timber.d("onCancelled - jobFinished");
				cleanUpJob(mPeriodicConfiguration, context, channelType, true);
				jobFinished(params, false);
			}
		});
		Timber.d("onStartJob(): Scheduling syncing for programs for channel type: " + channelType);
		// The type value is passed as the task parameter. The task itself works from mChannelType.
		task.execute(channelType.value);

		return true;
	}

	/**
	 * Calls cleanUpJob with false and returns false, so the scheduler does not retry this run. Any
	 * task that is already running is left going.
	 */
	@Override
	public boolean onStopJob(JobParameters params) {
		AndroidChannelType channelType = getAndroidChannelType(params);
		if (channelType == null) {
			Timber.e("onStopJob - AndroidChannelType is invalid");
			return false;
		}
		Timber.d("onStopJob - " + channelType.name);
		cleanUpJob(mPeriodicConfiguration, this, channelType, false);
		return false;
	}
}
