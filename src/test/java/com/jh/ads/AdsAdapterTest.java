/*
 * Tests AdsAdapter through a recording subclass: each report call should reach StandInServer as a
 * query string, notify the listener where expected and log statistics events. A click counts only
 * after a show, the request timer fires and can be cancelled, interstitial shows log levels at
 * milestones, and the rotation timeout follows the larger value. Reports are checked by looking at
 * what the server has received since a count taken before the calls.
 */
package com.jh.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jh.config.AdPlatConfig;
import com.jh.config.AdzConfig;
import com.weltaria.common.SdkTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

public class AdsAdapterTest extends SdkTest {

    /** An ad platform's adapter, as a platform would write it; it records what it hears. */
    static class PlatformAdapter extends AdsAdapter {
        /**
         * Listener callbacks and the two overridden hooks append here, so each test compares the
         * exact sequence heard.
         */
        final List<String> heard = new ArrayList<>();
        /**
         * Returned by getCostomSkipOutTime; it stays 0 until a test sets it.
         */
        int skipOutTime;

        PlatformAdapter(int adzType, int platId) {
            AdzConfig adz = new AdzConfig();
            adz.adzType = adzType;
            // The adzId becomes part of every report, e.g. adzType 4 gives adz-4.
            adz.adzId = "adz-" + adzType;
            AdPlatConfig plat = new AdPlatConfig();
            plat.platId = platId;
            reSetConfig(adz, plat);
            setReaAdListener(new AdListener() {
                public void ReqCallBack(Boolean success) {
                    heard.add("request " + success);
                }

                public void ShowCallBack() {
                    heard.add("show");
                }

                public void ClickCallBack() {
                    heard.add("click");
                }
            });
        }

        public void requestTimeOut() {
            heard.add("timeout");
        }

        public void notifyRequestAdFail(String msg) {
            heard.add("fail " + msg);
        }

        public int getCostomSkipOutTime() {
            return skipOutTime;
        }

        public void notifyRequestAdSuccess() {
        }

        public void notifyShowAd() {
        }

        public void notifyClickAd() {
        }

        public void onPause() {
        }

        public void onResume() {
        }

        public boolean handle(int handleId) {
            return false;
        }

        public void finish() {
        }
    }

    /** Waits until the report server has had the given number of new reports; returns them. */
    private static List<String> reportsAfter(int before, int count) throws Exception {
        // Waits for at least count new reports, then sleeps 300 ms so any extra reports also
        // arrive and the callers' size checks can catch them. The result is a view of the server's
        // list from index before onward.
        await(() -> StandInServer.reports.size() >= before + count);
        Thread.sleep(300);
        return StandInServer.reports.subList(before, StandInServer.reports.size());
    }

    @Test
    public void aRoundOfReportsReachesTheServer() throws Exception {
        PlatformAdapter ad = new PlatformAdapter(4, 7);
        // The count is taken after construction because earlier tests' reports stay in the static
        // server list.
        int before = StandInServer.reports.size();
        ad.reportRequestAd();
        ad.reportRequestAdScucess();
        ad.reportShowAd();
        ad.reportClickAd();
        ad.reportVideoCompletedAd();
        List<String> reports = reportsAfter(before, 5);
        assertEquals(5, reports.size());
        // Request, request success, show, click and video completion are expected as upType 1, 2,
        // 3, 4 and 16, each after the prefix that ReportManager.getParam builds.
        for (String upType : new String[]{"1", "2", "3", "4", "16"}) {
            assertTrue(reports.contains("appId=app-id&adzType=4&platId=7&adzId=adz-4&upType=" + upType));
        }
        // Only request success, show and click are expected to reach the listener; the request and
        // video-completion reports add nothing to heard.
        assertEquals(List.of("request true", "show", "click"), ad.heard);
        assertTrue(logged("Statistic", "dbt_ad_show"));
        assertTrue(logged("Statistic", "dbt_ad_click"));
        assertTrue(logged("Statistic", "dbt_ad_videoComplete"));
    }

    @Test
    public void aClickCountsOnceAfterAShow() throws Exception {
        PlatformAdapter ad = new PlatformAdapter(2, 9);
        int before = StandInServer.reports.size();
        // A click before any show is expected to give neither a report nor a listener call.
        ad.reportClickAd();
        ad.reportShowAd();
        ad.reportClickAd();
        ad.reportClickAd();
        // A show plus two clicks should give just two reports: the show and one click.
        List<String> reports = reportsAfter(before, 2);
        assertEquals(2, reports.size());
        assertEquals(1, reports.stream().filter(r -> r.endsWith("upType=4")).count());
        assertEquals(List.of("show", "click"), ad.heard);
    }

    @Test
    public void timeoutReportsAndStopTimerPreventsIt() throws Exception {
        PlatformAdapter ad = new PlatformAdapter(0, 11);
        // A 60-second timer stopped at once must leave no trace; the count is taken only after it.
        ad.startTimer(60000);
        ad.stopTimer();
        int before = StandInServer.reports.size();
        // A 0 ms timer is expected to call notifyRequestAdFail with requestTimeOut, then
        // requestTimeOut, set isTimeOut and send a single upType 10 report.
        ad.startTimer(0);
        await(() -> ad.heard.contains("timeout"));
        assertEquals(List.of("fail requestTimeOut", "timeout"), ad.heard);
        assertTrue(ad.isTimeOut);
        assertEquals(List.of("appId=app-id&adzType=0&platId=11&adzId=adz-0&upType=10"), reportsAfter(before, 1));

        // A 100 ms timer stopped before it fires; 300 ms later heard must still hold only the two
        // entries from the first timeout.
        ad.startTimer(100);
        ad.stopTimer();
        Thread.sleep(300);
        assertEquals(2, ad.heard.size());
    }

    @Test
    public void interstitialShowsRaiseLevelsAtMilestones() {
        PlatformAdapter ad = new PlatformAdapter(1, 3);
        for (int show = 1; show <= 5; show++) {
            ad.reportShowAd();
            // The log check is cumulative, with level show/2+1: the level must already be logged
            // at shows 1, 3 and 5 and not yet at 2 and 4; e.g. show 3 finds level 2, but show 4
            // asks for level 3, which is not there yet.
            assertEquals(show == 1 || show == 3 || show == 5, logged("Statistic", "level inters_show_level " + (show / 2 + 1)));
        }
        // Five shows should log exactly three level lines.
        assertEquals(3, logCount("Statistic", "level inters_show_level"));
    }

    @Test
    public void rotaTimeOutIsTheLargerOne() {
        PlatformAdapter ad = new PlatformAdapter(1, 3);
        // With skipOutTime still 0 the rotaTimeout of 500 is expected; after skipOutTime is set to
        // 800, 800 wins over 500.
        ad.adPlatConfig.rotaTimeout = 500;
        assertEquals(500, ad.getRotaTimeOut());
        ad.skipOutTime = 800;
        assertEquals(800, ad.getRotaTimeOut());
    }
}
