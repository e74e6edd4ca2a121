/*
 * Tracks how many minutes of restricted playback a user has left per day, week and month, and acts
 * when a resource's allowance runs out. The constructor loads restrictions asynchronously into a
 * map keyed by resource id, where "live", stream ids and channel ids are the keys. It also listens
 * to player entry events, starting a one-minute timer when a restricted stream starts and stopping
 * it on pause, end or error. Each tick counts the stored counters down in SharedPreferences, then
 * looks up the eligible restriction for the current entry and either warns, or pauses playback,
 * through a dialog or a rewarded ad. Bonus time from ads or purchases is added back to the same
 * counters, and a "user_reward" event is posted.
 */
package com.fenvitor.player.library.restrict;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;
import com.fenvitor.playerlibrary.model.ApplicationRestrictionUserAction;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Keep track of restrictions for a user, for certain resources (streams channels etc)
 * with day/week/month limits
 */
public class RestrictionsManager
{

    public static final String TAG = "RestrictionsManager";
    /**
     * Prefix of the preference keys; the value stored under each full key is the minutes still
     * available in that period, which the timer counts down.
     */
    private static final String KEY_TIME_PLAYED = "key_time_played";

    /**
     * Null until initialize is called, so getInstance returns null before then.
     */
    private static RestrictionsManager instance = null;
    private Activity context;
    private SharedPreferences preferences;

    /**
     * The first RESTRICT restriction received; its period decides which counter getAvailableTime
     * reports.
     */
    private ApplicationRestriction restriction;
    private Map<String, List<ApplicationRestriction>> restrictionMap = new HashMap<>();
    /**
     * WARN restrictions already shown; getAppliedRestriction skips them, so each warning appears
     * once per manager instance.
     */
    private HashSet<ApplicationRestriction> appliedRestrictions = new HashSet<>();
    private Subscription entryEventSubscription;

    /**
     * Starting allowances in minutes, used as defaults when no counter is stored yet for the
     * current period. Only the field matching the first RESTRICT restriction's period is set; the
     * others stay 0.
     */
    private int availableDaily = 0, availableWeekly = 0, availableMonthly = 0;
    /**
     * Rewarded minutes of a BUYTIME action; when several exist, the last one seen during loading
     * wins.
     */
    private int buyTimeValue = 0;
    private List<ApplicationRestriction> applicationRestrictions;
    private Subscription streamTimer;

    private RestrictionsManager(Activity context)
    {
        this.context = context;
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        // The load runs on the io scheduler; until its callback runs, restrictionMap is empty, so
        // hasRestrictions and getAppliedRestriction find nothing.
        ApplicationManager.getInstance().getRestrictions()
                .subscribeOn(Schedulers.io())
                .subscribe((applicationRestrictions) -> {
                    this.applicationRestrictions = applicationRestrictions;
                    for (ApplicationRestriction applicationRestriction : applicationRestrictions)
                    {
                        Log.d(TAG, "received restriction " + applicationRestriction.getUserActions().get(0).getType() + " " +
                                applicationRestriction.getResourceId() + " " + applicationRestriction.getAction().name());
                        // Only the first RESTRICT restriction fills restriction and an allowance
                        // field; later ones are still mapped below.
                        if (applicationRestriction.getAction() == ApplicationRestriction.ActionEnum.RESTRICT &&
                                restriction == null)
                        {
                            restriction = applicationRestriction;
                            if (applicationRestriction.getPeriod() == ApplicationRestriction.PeriodEnum.DAY)
                            {
                                availableDaily = applicationRestriction.getAvailableTime().intValue();
                            } else if (applicationRestriction.getPeriod() == ApplicationRestriction.PeriodEnum.WEEK)
                            {
                                availableWeekly = applicationRestriction.getAvailableTime().intValue();
                            } else if (applicationRestriction.getPeriod() == ApplicationRestriction.PeriodEnum.MONTH)
                            {
                                availableMonthly = applicationRestriction.getAvailableTime().intValue();
                            }
                        }

                        // Several restrictions can share a resource id, so each id maps to a list.
                        if (restrictionMap.containsKey(applicationRestriction.getResourceId()))
                        {
                            restrictionMap.get(applicationRestriction.getResourceId()).add(applicationRestriction);
                        } else
                        {
                            List<ApplicationRestriction> list = new ArrayList<>();
                            list.add(applicationRestriction);
                            restrictionMap.put(applicationRestriction.getResourceId(), list);
                        }

                        for (ApplicationRestrictionUserAction userAction : applicationRestriction.getUserActions())
                        {
                            if (userAction.getType() == ApplicationRestrictionUserAction.TypeEnum.BUYTIME)
                            {
                                buyTimeValue = userAction.getRewardedTime().intValue();
                            }
                        }
                    }
                }, throwable -> {
                    Log.e(TAG, "failed to get restrictions");
                    throwable.printStackTrace();
                });


        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(entryEvent ->
        {
            // Pausing, ending or failing stops the countdown, so time is charged only while a
            // restricted entry plays.
            switch (entryEvent.getState())
            {
                case PAUSED:
                case END:
                case ERROR:
                    stopTimer();
                    break;
                case STARTED:
                    // The timer starts only when some restriction targets the stream, its channel
                    // or live content.
                    if (hasRestrictions(entryEvent.getEntry()))
                    {
                        startTimer();
                    }
                    break;
            }
        });
    }


    public static void initialize(Activity context)
    {
        // The old instance is cleaned first so its event subscription and timer stop before a new
        // one is created.
        if (instance != null)
        {
            instance.clean();
        }
        instance = new RestrictionsManager(context);
    }

    public static RestrictionsManager getInstance()
    {
        return instance;
    }

    public void clean()
    {
        // After this, showRestrictionDialog can no longer reach a fragment manager through
        // context.
        context = null;
        if (entryEventSubscription != null)
        {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }
        if (streamTimer != null)
        {
            streamTimer.unsubscribe();
            streamTimer = null;
        }
    }

    /**
     * Get active restriction, for any entry, used in settings screens
     */
    public ApplicationRestriction getAppRestriction()
    {
        // Null while the asynchronous load has not finished or returned nothing.
        if (this.applicationRestrictions == null || this.applicationRestrictions.size() == 0)
        {
            return null;
        }
        for (ApplicationRestriction rest : this.applicationRestrictions)
        {
            if (rest.getAction() == ApplicationRestriction.ActionEnum.RESTRICT)
            {
                return rest;
            }
        }
        return null;
    }

    /**
     * Check whether playing this stream is restricted
     */
    public boolean isPlayRestricted(Stream stream)
    {
        if (stream != null)
        {
            Log.d(TAG, "isPlayRestricted " + stream.getId());
            ApplicationRestriction applicationRestriction = getAppliedRestriction(stream);
            Log.d(TAG, "restriction=" + applicationRestriction);
            // An eligible WARN restriction yields false; only RESTRICT blocks play.
            return applicationRestriction != null &&
                    applicationRestriction.getAction() == ApplicationRestriction.ActionEnum.RESTRICT;
        }
        return false;
    }

    /**
     * Collects restrictions the same way as getAppliedRestriction, but ignores counters and
     * applied state.
     */
    private boolean hasRestrictions(Stream stream)
    {
        List<ApplicationRestriction> restrictionList = new ArrayList<>();
        // collect live, stream and channel restrictions
        if (stream.getLive() && restrictionMap.get("live") != null)
        {
            restrictionList.addAll(restrictionMap.get("live"));
        }
        if (restrictionMap.get(stream.getId()) != null)
        {
            restrictionList.addAll(restrictionMap.get(stream.getId()));
        }
        if (stream.getChannel() != null && restrictionMap.get(stream.getChannel().getId()) != null)
        {
            restrictionList.addAll(restrictionMap.get(stream.getChannel().getId()));
        }
        return restrictionList.size() > 0;
    }

    /**
     * Get the eligible restriction for this stream
     */
    private ApplicationRestriction getAppliedRestriction(Stream stream)
    {
        if (stream == null)
        {
            return null;
        }
        List<ApplicationRestriction> restrictionList = new ArrayList<>();
        // collect live, stream and channel restrictions
        if (stream.getLive() && restrictionMap.get("live") != null)
        {
            restrictionList.addAll(restrictionMap.get("live"));
        }
        if (restrictionMap.get(stream.getId()) != null)
        {
            restrictionList.addAll(restrictionMap.get(stream.getId()));
        }
        if (stream.getChannel() != null && restrictionMap.get(stream.getChannel().getId()) != null)
        {
            restrictionList.addAll(restrictionMap.get(stream.getChannel().getId()));
        }

        // Sorted by available time, largest first; with allowances of 120 and 60, the 120 one is
        // checked first.
        Collections.sort(restrictionList, (lhs, rhs) -> rhs.getAvailableTime().compareTo(lhs.getAvailableTime()));
        Log.d(TAG, "found " + restrictionList.size() + " restrictions");
        for (ApplicationRestriction restriction : restrictionList)
        {
            // check if it was not applied already
            if (appliedRestrictions.contains(restriction))
            {
                continue;
            }
            switch (restriction.getPeriod())
            {
                case DAY:
                    // The default is the restriction's own allowance, so a period with no stored
                    // counter is never over. A stored 0 makes the restriction eligible; a stored
                    // 12 keeps it inactive.
                    int played = preferences.getInt(getDayKey(), restriction.getAvailableTime().intValue());
                    if (played <= 0)
                    {
                        Log.d(TAG, "day restriction to be applied");
                        return restriction;
                    }
                    Log.d(TAG, "day restriction is not over time=" + played);
                    break;
                case WEEK:
                    played = preferences.getInt(getWeekKey(), restriction.getAvailableTime().intValue());
                    if (played <= 0)
                    {
                        Log.d(TAG, "week restriction to be applied");
                        return restriction;
                    }
                    Log.d(TAG, "week restriction is not over time=" + played);
                    break;
                case MONTH:
                    played = preferences.getInt(getMonthKey(), restriction.getAvailableTime().intValue());
                    if (played <= 0)
                    {
                        Log.d(TAG, "month restriction to be applied");
                        return restriction;
                    }
                    Log.d(TAG, "month restriction is not over time=" + played);
                    break;
            }
        }
        return null;
    }

    private void applyRestriction(ApplicationRestriction restriction)
    {
        // Restrictions flagged onlyOnPlay are ignored on this timer path.
        if (restriction != null && !restriction.getOnlyOnPlay())
        {
            Log.d(TAG, "applyRestriction = " + restriction.getResourceId());
            // only apply restriction if it has active options
            if (!hasActiveOption(restriction))
            {
                return;
            }
            switch (restriction.getAction())
            {
                case WARN:
                    Log.d(TAG, "warn user");
                    // Recorded so later ticks skip this warning.
                    appliedRestrictions.add(restriction);
                    showRestrictionDialog(null, restriction);
                    break;
                case RESTRICT:
                    Log.d(TAG, "restrict user");
                    // RESTRICT is not recorded in appliedRestrictions, so it stays eligible on
                    // later checks.
                    PlayerManager.getInstance().pause();
                    showRestrictionDialog(PlayerManager.getInstance().getLastStream(), restriction);
                    break;
            }
        }
    }

    /**
     * Start a 1 minute timer, decreasing the available time each minute
     */
    private void startTimer()
    {
        Log.d(TAG, "startTimer");
        // Stopping any running timer first avoids two intervals counting down at once.
        if (streamTimer != null)
        {
            stopTimer();
        }
        // The first tick fires one minute after start, so time is charged per full minute played.
        streamTimer = Observable.interval(1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((aLong) -> {
                    Log.d(TAG, "decrease timer");
                    // All three counters drop by one and are clamped at 0. A missing key starts
                    // from the allowance field, so 30 becomes 29, and 0 stays 0.
                    preferences.edit()
                            .putInt(getDayKey(), Math.max(0, preferences.getInt(getDayKey(), availableDaily) - 1))
                            .putInt(getWeekKey(), Math.max(0, preferences.getInt(getWeekKey(), availableWeekly) - 1))
                            .putInt(getMonthKey(), Math.max(0, preferences.getInt(getMonthKey(), availableMonthly) - 1))
                            .apply();
                    // Runs on the main thread, which pausing the player and showing the dialog need;
                    // the entry is assumed to be the one that started the timer.
                    ApplicationRestriction applicationRestriction = getAppliedRestriction(PlayerManager.getInstance().getLastEvent().getEntry());
                    applyRestriction(applicationRestriction);
                }, error -> {
                    Log.d(TAG, "timer error");
                    error.printStackTrace();
                }, () -> Log.d(TAG, "timer completed"));
    }

    private void stopTimer()
    {
        Log.d(TAG, "stopTimer");
        if (streamTimer != null)
        {
            streamTimer.unsubscribe();
            streamTimer = null;
        }
    }

    private String getDayKey()
    {
        Calendar cal = Calendar.getInstance();
        // Day-of-year and year are concatenated without a separator. A new day yields a new key,
        // which has no value, so the counter restarts from the allowance.
        return KEY_TIME_PLAYED + cal.get(Calendar.DAY_OF_YEAR) + cal.get(Calendar.YEAR);
    }

    private String getWeekKey()
    {
        Calendar cal = Calendar.getInstance();
        // WEEK_OF_YEAR is paired with the calendar year, so weeks are counted per year.
        return KEY_TIME_PLAYED + cal.get(Calendar.WEEK_OF_YEAR) + cal.get(Calendar.YEAR);
    }

    private String getMonthKey()
    {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based; it only needs to differ between months to give a fresh
        // key.
        return KEY_TIME_PLAYED + cal.get(Calendar.MONTH) + cal.get(Calendar.YEAR);
    }

    public void showRestrictionDialog(Stream stream, ApplicationRestriction restriction)
    {
        // With neither a subscription nor a buy-time option, and the ads manager reporting a
        // Facebook rewarded ad, the ad is triggered directly instead of showing the dialog.
        if (!hasSubscriptionOption(restriction) && !hasBuyTimeOption(restriction) && AdsManager.getInstance().isRewardedAdFacebook())
        {
            // Reward minutes come from the first REWARDEDAD action, or 0 if none exists.
            int rewardTime = 0;
            if (restriction != null && restriction.getUserActions() != null)
            {
                for (ApplicationRestrictionUserAction action : restriction.getUserActions())
                {
                    if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.REWARDEDAD)
                    {
                        rewardTime = action.getRewardedTime().intValue();
                        break;
                    }
                }
            }
            AdsManager.getInstance().triggerRestrictedAd(stream, rewardTime);
        } else
        {
            RestrictionDialog restrictionDialog = new RestrictionDialog(restriction, stream);
            // Relies on context, which clean() sets to null.
            restrictionDialog.show(context.getFragmentManager(), "restriction_dialog");
        }
    }

    /**
     * Get the time user has available to consume based on his restrictions and consumed time
     */
    int getAvailableTime()
    {
        // Returns 0 before restrictions load or when no RESTRICT restriction exists.
        if (restriction == null)
        {
            return 0;
        }
        int availableTime = 0;
        switch (restriction.getPeriod())
        {
            case DAY:
                // Falls back to the allowance when nothing is stored for the current period.
                availableTime = preferences.getInt(getDayKey(), availableDaily);
                break;
            case WEEK:
                availableTime = preferences.getInt(getWeekKey(), availableWeekly);
                break;
            case MONTH:
                availableTime = preferences.getInt(getMonthKey(), availableMonthly);
                break;
        }
        Log.d(TAG, "availableTime=" + availableTime);
        return availableTime;
    }


    /**
     * Add bonus time to current available time
     */
    public void addBonusTime(int minutes)
    {
        Log.d(TAG, "addBonusTime " + minutes);
        // Adds the minutes to each counter. A missing counter starts from its allowance, so 5 left
        // plus 10 gives 15.
        preferences.edit()
                .putInt(getDayKey(), preferences.getInt(getDayKey(), availableDaily) + minutes)
                .putInt(getWeekKey(), preferences.getInt(getWeekKey(), availableWeekly) + minutes)
                .putInt(getMonthKey(), preferences.getInt(getMonthKey(), availableMonthly) + minutes)
                .apply();
        // Lets listeners such as the settings view refresh the remaining time.
        GeneralActionBus.getInstance().post("user_reward");
    }

    private boolean hasSubscriptionOption(ApplicationRestriction restriction)
    {
        if (restriction != null && restriction.getUserActions() != null)
        {
            for (ApplicationRestrictionUserAction action : restriction.getUserActions())
            {
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.SUBSCRIPTION)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasActiveOption(ApplicationRestriction restriction)
    {
        // Only subscription and ready rewarded ads count; buy-time does not make a restriction
        // applicable.
        return hasSubscriptionOption(restriction) || hasRewardedOption(restriction);
    }

    private boolean hasBuyTimeOption(ApplicationRestriction restriction)
    {
        if (restriction != null && restriction.getUserActions() != null)
        {
            for (ApplicationRestrictionUserAction action : restriction.getUserActions())
            {
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.BUYTIME)
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasRewardedOption(ApplicationRestriction restriction)
    {
        Log.d(TAG, "hasRewardedOption " + restriction);
        if (restriction != null && restriction.getUserActions() != null)
        {
            for (ApplicationRestrictionUserAction action : restriction.getUserActions())
            {
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.REWARDEDAD)
                {
                    // Returns the readiness of the first REWARDEDAD action found, so an unready ad
                    // counts as no option.
                    return AdsManager.getInstance().rewardedAdReady();
                }
            }
        }
        return false;
    }

    public void addBuyTime()
    {
        // With no BUYTIME action, buyTimeValue is 0: nothing is added, but "user_reward" is still
        // posted.
        addBonusTime(buyTimeValue);
    }

}
