/*
 * Keeps the single shared SaveData that the game reads and changes. It loads that record at
 * start-up from an external file and writes it back as a '|'-sectioned, ':'-separated string,
 * Base64-encoded when GameConfig.encodeData is set. init must run first: it reads the local file,
 * and if nothing usable is found it builds a fresh record. Along the way it fires an asynchronous
 * HTTP request for the current time. Its response is handed to checkCurrentDate on the render
 * thread, which moves the seven-day daily reward cycle forward or back to its start.
 */
package playerdata;

import app.core.Scene;
import app.game.GameConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Base64Coder;

import components.Pilot;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import loaders.Factory;

public class PlayerData {
    public static String FILE_SAVEGAME = "rr_apidx_dll";
    public static boolean onlineLoaded = false;
    /**
     * Epoch milliseconds from the time request; stays 0 until a response has been parsed, and a
     * failed request leaves it unchanged.
     */
    public static long currentMillis;

    /**
     * Credits per reward day, indexed by dailyRewardDay; index 0 is never read because the day is
     * at least 1 by then, so days 1 to 7 pay 10, 10, 30, 10, 10, 10 and 100.
     */
    public static final int[] DAILY_REWARD_CREDITS = new int[]{0, 10, 10, 30, 10, 10, 10, 100};
    /**
     * Last day of the cycle; advanceDailyReward wraps to day 1 after it, so it must equal the
     * highest index of DAILY_REWARD_CREDITS.
     */
    static int TOTAL_DAILY_REWARDS = 7;
    /**
     * Shared record returned by getFileData; null until init runs, and the shown code never sets
     * it back to null afterwards.
     */
    static SaveData fileData;

    public static SaveData getFileData() {
        return fileData;
    }

    /**
     * loadLocalFileData leaves fileData null only when reading or decoding throws, so resetAll is
     * the fallback for a missing or unreadable file.
     */
    public static void init() {
        loadLocalFileData();
        if(fileData == null)
            resetAll();
    }

    public static void resetAll() {
        fileData = new SaveData();
        // Uses Factory.pilot in place of the Pilot created by the SaveData constructor.
        fileData.pilot = Factory.pilot;
    }

    /**
     * Parses into a new object and returns it, leaving fileData untouched; any parse failure
     * yields a default record with a fixed pilot instead of an exception.
     */
    public static SaveData loadOnFiledata(String entry) {
        String savegame;

        SaveData tmpData = new SaveData();

        savegame = entry;
        if(GameConfig.encodeData)
            savegame = Base64Coder.decodeString(savegame);

        try {
            tmpData.load(savegame);
        }
        catch (Exception ex) {
            tmpData = new SaveData();
            tmpData.pilot = new Pilot("Looke Spacesurfer", "enforcer");
        }

        return tmpData;
    }

    /**
     * Unlike loadOnFiledata, this parses straight into the current fileData, so a failure partway
     * could leave it half-updated; the catch then replaces it with a default record.
     */
    public static void load(String entry) {
        String savegame;

        savegame = entry;
        if(GameConfig.encodeData)
            savegame = Base64Coder.decodeString(savegame);

        try {
            fileData.load(savegame);
        }
        catch (Exception ex) {
            fileData = new SaveData();
            fileData.pilot = new Pilot("Looke Spacesurfer", "enforcer");
        }
    }

    /**
     * loads all the current progress
     */
    private static void loadLocalFileData() {
        String loadedData;
        String savegame;

        try {
            // Only starts the request; the reply is applied later through checkCurrentDate, which
            // reads fileData as it stands at that moment.
            getMilliseconds();

            loadedData = Gdx.files.external(FILE_SAVEGAME).readString();

            if(loadedData == null)
                return;

            savegame = loadedData;
            if(GameConfig.encodeData)
                savegame = Base64Coder.decodeString(savegame);

            // A string that decodes but does not parse still yields a blank SaveData here, so init
            // skips resetAll and the pilot stays the constructor's default.
            if(parseCurrent(savegame) == false) {
                fileData = new SaveData();
            }
        }
        catch (Exception ex) {
            // Any read or decode failure leaves fileData as it was, which is null at start-up.
            return;
        }
    }

    /**
     * tries to parse the data with the current structure,
     * accepted whatever its score, so settings and progress of a poor save are kept
     */
    private static boolean parseCurrent(String entry) {
        // Parsing goes into a temporary object because SaveData.load sets fields one section at a
        // time; fileData is only swapped in after every section parsed without an exception.
        try {
            SaveData tmpData = new SaveData();
            tmpData.load(entry);

            // parse was successful
            fileData = tmpData;
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Field order here must match the indexes read by SaveData.parseSession, parseStats,
     * parseLevelProgress, parseQuestFlags and parseSettings. Each field ends with ':', so split
     * drops only the trailing empty token.
     */
    public static void saveFileData() {
        if(fileData == null)
            return;

        // savegame format version
        String output = "4" + "|";
        // Slot 0 of the session section holds the reward totals, which parseSession skips; the
        // copy written in the level progress section is the one read back.
        output += fileData.rewardsToString() + ":";
        output += fileData.bonusCredits + ":";
        output += fileData.sessionCount + ":";
        output += fileData.lastPlayedMillis + ":";
        output += fileData.dailyRewardDay + ":";
        output += fileData.adBonusCount + ":";
        output += fileData.introShown + ":";

        output += "|";
        output += fileData.upgrades.mainLevel + ":";
        output += fileData.upgrades.secondaryLevel + ":";
        output += fileData.upgrades.wingLevel + ":";
        output += fileData.upgrades.crossLevel + ":";
        output += fileData.defenses.shieldLevel + ":";
        output += fileData.defenses.generatorLevel + ":";
        output += fileData.defenses.plateLevel + ":";
        output += fileData.resources.selectedKind + ":";
        output += fileData.resources.rocketSlots + ":";
        output += fileData.resources.rocketLevel + ":";
        output += fileData.resources.missileLevel + ":";
        output += fileData.resources.plasmaLevel + ":";
        output += fileData.resources.missileSlots + ":";
        output += fileData.stats.level + ":";
        output += fileData.hangar.level + ":";
        output += fileData.bombs.level + ":";
        output += fileData.bombs.count + ":";


        output += "|";
        output += SaveData.flagsToString(fileData.worldOneLevels) + ":";
        output += SaveData.flagsToString(fileData.worldTwoLevels) + ":";
        output += SaveData.flagsToString(fileData.worldThreeLevels) + ":";
        output += fileData.currentWorld + ":";
        output += fileData.currentLevel + ":";
        output += fileData.rewardsToString() + ":";
        output += fileData.credits + ":";

        output += "|";
        output += fileData.questFlag1 + ":";
        output += fileData.questFlag2 + ":";
        output += fileData.questFlag3 + ":";
        output += fileData.questFlag4 + ":";
        output += fileData.questFlag5 + ":";
        output += fileData.questFlag6 + ":";
        output += fileData.questFlag7 + ":";
        output += fileData.questFlag8 + ":";
        output += fileData.questFlag9 + ":";
        output += fileData.questFlag10 + ":";
        output += fileData.questFlag11 + ":";
        output += fileData.questFlag12 + ":";

        // Settings section. For example, EXPERT (4) is written as 3, and parseSettings reads
        // getAll()[3], which is 4 again; an unset 0 is written as STANDARD's index 2.
        output += "|";
        // difficulty is stored as an index into Difficulty.getAll()
        if(fileData.difficulty != 0)
            output += (fileData.difficulty - 1) + ":";
        else
            output += (SaveData.Difficulty.STANDARD - 1) + ":";

        output += fileData.soundEnabled + ":";
        output += fileData.musicEnabled + ":";
        output += fileData.vibrationEnabled + ":";
        output += fileData.tutorialDone + ":";
        output += fileData.autoFireEnabled + ":";
        output += fileData.autoPilotEnabled + ":";
        output += fileData.hintLevel + ":";

        // Encoding happens before both the file write and the copy handed to the scene, so both
        // hold the same form.
        if(GameConfig.encodeData)
            output = Base64Coder.encodeString(output);

        // update file
        Gdx.files.external(FILE_SAVEGAME).writeString(output, false);

        // The same string goes to the current Scene's storeSavegame as well as to the local file.
        Scene.current().storeSavegame(output);
    }

    public static void getMilliseconds() {
        Net.HttpRequest getRequest = new Net.HttpRequest("GET");
        // The time source can be overridden with the timeserver.url system property.
        getRequest.setUrl(System.getProperty("timeserver.url", "http://www.unixtimestamp.com/"));
        Net.HttpResponseListener getResponseListener = new Net.HttpResponseListener() {
            @Override
            public final void handleHttpResponse(Net.HttpResponse httpResponse) {
                String response = httpResponse.getResultAsString();
                // The reply is read as page text. Everything from the first "text-danger" marker
                // onward is kept, then the number is cut out by skipping the marker plus two
                // characters and dropping the character before the next '<'. A page without the
                // marker makes substring throw inside the handler, so currentMillis is not
                // updated.
                String ms = response.substring(response.indexOf("text-danger"));
                int position = ms.indexOf("<");
                ms = ms.substring("text-danger>".length() + 1, position - 1);

                // A single trailing space is trimmed before parsing; the value is in seconds, so
                // the next line scales it to milliseconds.
                PlayerData.currentMillis = Long.parseLong(ms.charAt(ms.length() - 1) == ' ' ? ms.substring(0, ms.length() - 1) : ms);

                PlayerData.currentMillis *= 1000;

                // checkCurrentDate changes game state, so it is queued onto the render thread
                // rather than run on the thread that delivered the response.
                Gdx.app.postRunnable(PlayerData::checkCurrentDate);
            }

            // Failures and cancellations are ignored: currentMillis keeps its old value and no
            // date check is scheduled.
            @Override
            public void failed(Throwable t) {
            }

            @Override
            public void cancelled() {
            }
        };

        Gdx.net.sendHttpRequest(getRequest, getResponseListener);
    }

    public static void checkCurrentDate() {
        // Nothing happens unless the fetched time is later than the stored one, so a reading at or
        // before the last reward never changes the cycle.
        if(PlayerData.currentMillis > PlayerData.getFileData().lastPlayedMillis) {
            Date currentDate = new Date(PlayerData.currentMillis);
            Date lastPlayDate = new Date(PlayerData.getFileData().lastPlayedMillis);

            // getDifferenceDays truncates, so 30 hours since the last reward counts as 1 day and
            // advances the cycle. 20 hours counts as 0 and changes nothing, lastPlayedMillis
            // included. A zero timestamp means a first run and always pays.
            if(PlayerData.getFileData().lastPlayedMillis == 0 || PlayerData.getDifferenceDays(currentDate, lastPlayDate)  == 1) {
                // daily reward and not more than one day difference
                PlayerData.getFileData().lastPlayedMillis = PlayerData.currentMillis;
                advanceDailyReward();
            }
            else if(PlayerData.getDifferenceDays(currentDate,  lastPlayDate) > 1) {
                // reset
                PlayerData.getFileData().lastPlayedMillis = PlayerData.currentMillis;
                // For example, 50 hours gives 2 days, so the day goes to 0 and then straight to 1,
                // paying the first-day amount.
                resetDailyReward();
                advanceDailyReward();
            }
        }
    }

    /**
     * Also clears the ad bonus count, which showAdBonus caps at 3.
     */
    private static void resetDailyReward() {
        getFileData().dailyRewardDay = 0;
        getFileData().adBonusCount = 0;
    }

    private static void advanceDailyReward() {
        // For example, day 7 is not below 7, so the day wraps to 1 and pays 10; in that branch
        // adBonusCount is left as it was.
        if(getFileData().dailyRewardDay < TOTAL_DAILY_REWARDS) {
            getFileData().dailyRewardDay++;
            getFileData().adBonusCount = 0;
        }
        else {
            getFileData().dailyRewardDay = 1;
        }

        // The popup and totals are handled by addReward under the DAILY_REWARD type.
        int credits = DAILY_REWARD_CREDITS[getFileData().dailyRewardDay];
        getFileData().addReward(credits, SaveData.Reward.DAILY_REWARD);
    }

    /**
     * Reads the first eight bytes big-endian, with the first byte becoming the highest. An array
     * shorter than eight throws ArrayIndexOutOfBoundsException, and extra bytes are ignored.
     */
    public static long bytesToLong(byte[] bytes) {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            result <<= 8;
            result |= (bytes[i] & 0xFF);
        }
        return result;
    }

    /**
     * Result is d1 minus d2 in whole days, truncated toward zero, so it is negative when d1 is
     * earlier.
     */
    public static long getDifferenceDays(Date d1, Date d2) {
        long diff = d1.getTime() - d2.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }
}
