/*
 * Holds one player's full progress and settings: upgrade levels, credits, per-type reward totals,
 * daily-reward and ad-bonus counters, per-world stage unlock flags, quest flags and audio and
 * control options. load splits a string produced by PlayerData.saveFileData on '|', dispatches on
 * the leading version number and hands each section to a parse method that reads ':'-separated
 * fields by position. addReward is the single path through which credits are granted: it applies
 * bonuses, records the amount in rewardTotals and queues popups with PopupManager. completeLevel,
 * the unlock queries and clearProgress all work on the three world flag arrays, where index 0 is
 * always unlocked.
 */
package playerdata;

import app.game.Assets;
import app.game.GameConfig;

import components.Pilot;

import app.upgrades.EngineUpgrades;
import app.upgrades.Generators;
import app.upgrades.PlayerUpgrades;
import app.upgrades.ProgressTables;
import app.upgrades.ShieldUpgrades;
import app.upgrades.StageProgress;
import app.upgrades.WeaponUpgrades;

import popup.CreditsPopup;
import popup.Popup;
import popup.PopupManager;

import java.util.HashMap;

public final class SaveData {

    /**
     * Running credit total per Reward type, updated by addReward and stored as "ordinal-amount."
     * pairs, so the enum order must not change.
     */
    HashMap<Reward, Integer> rewardTotals;
    public int credits = 100;
    /**
     * Extra credits added to any reward whose type equals bonusRewardType.
     */
    int bonusCredits = 50;
    public int sessionCount;

    public long lastPlayedMillis;
    public int dailyRewardDay;
    public int adBonusCount;

    public boolean introShown;
    // mirrors the platform sign-in, not saved
    public boolean signedIn;

    public WeaponUpgrades upgrades;
    public ShieldUpgrades defenses;
    public StageProgress resources;
    public EngineUpgrades stats;
    public Generators bombs;

    public PlayerUpgrades hangar;

    public Pilot pilot;

    public int currentWorld;
    public int currentLevel;

    /**
     * Stage unlock flags per world, sized from GameConfig. Stage i can be played when index i is
     * true, and completing stage i sets index i + 1.
     */
    boolean[] worldOneLevels;
    boolean[] worldTwoLevels;
    boolean[] worldThreeLevels;

    public boolean questFlag1;
    public boolean questFlag2;
    public boolean questFlag3;
    public boolean questFlag4;
    public boolean questFlag5;
    public boolean questFlag6;
    public boolean questFlag7;
    public boolean questFlag8;
    public boolean questFlag9;
    public boolean questFlag10;
    public boolean questFlag11;
    public boolean questFlag12;

    public boolean adsRemoved = false;
    /**
     * Holds one of the Difficulty constants; completeLevel changes it, and saveFileData stores it
     * as an index into Difficulty.getAll().
     */
    public int difficulty;
    public boolean soundEnabled = true;
    public boolean musicEnabled = true;
    public boolean vibrationEnabled = true;
    public boolean tutorialDone = false;
    public boolean autoFireEnabled = false;
    public boolean autoPilotEnabled = true;
    public int hintLevel = 0;
    // item magnet level: from 3 on, items are pulled to the ship
    public int magnetLevel;

    public final int maxSlots;
    public final int sectorCount;

    /**
     * Starts null, so until it is assigned no reward receives bonusCredits.
     */
    Reward bonusRewardType;

    /**
     * Levels are numbered 1 to 4 and saved as an index into ALL_LEVELS, so the array order must
     * stay BEGINNER, ADVANCED, STANDARD, EXPERT.
     */
    public final static class Difficulty {
        public static final int BEGINNER = 1;
        public static final int ADVANCED = 2;
        public static final int STANDARD = 3;
        public static final int EXPERT = 4;

        private static final int[] ALL_LEVELS = new int[]{ Difficulty.BEGINNER, Difficulty.ADVANCED, Difficulty.STANDARD, Difficulty.EXPERT };

        /**
         * Returns a copy, so callers cannot reorder the table the save format depends on.
         */
        public static int[] getAll() {
            return ALL_LEVELS.clone();
        }

        protected Difficulty() {}
    }

    public SaveData() {
        this.maxSlots = 3;

        this.upgrades = new WeaponUpgrades();
        this.defenses = new ShieldUpgrades();
        this.resources = new StageProgress();
        this.stats = new EngineUpgrades();
        this.bombs = new Generators();
        this.hangar = new PlayerUpgrades();

        this.sectorCount = 12;

        this.rewardTotals = new HashMap<Reward, Integer>();

        this.difficulty = Difficulty.STANDARD;
        this.pilot = new Pilot();

        worldOneLevels = new boolean[GameConfig.worldOneLevelCount];
        worldTwoLevels = new boolean[GameConfig.worldTwoLevelCount];
        worldThreeLevels = new boolean[GameConfig.worldThreeLevelCount];

        // Index 0 of each world is set so the first stage is always playable on a fresh record.
        worldOneLevels[0] = true;
        worldTwoLevels[0] = true;
        worldThreeLevels[0] = true;
    }

    /**
     * Turning sound off also stops sounds already playing; turning it on plays nothing by itself.
     */
    public final void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
        if(!enabled)
            Assets.stopSounds();
    }

    /**
     * Unlike sound, enabling music resumes the current track straight away.
     */
    public final void setMusicEnabled(boolean enabled) {
        this.musicEnabled = enabled;
        if(!enabled)
            Assets.pauseMusic();
        else
            Assets.playCurrentMusic();
    }

    /**
     * returns the total amount of acquired things and credits
     * @return score
     */
    public final int getScore() {
        // Sums each upgrade group's getTotalCost and adds the unspent credits; rewardTotals and
        // stage progress play no part.
        int score = 0;

        score += this.upgrades.getTotalCost();
        score += this.resources.getTotalCost();
        score += this.bombs.getTotalCost();
        score += this.hangar.getTotalCost();
        score += this.defenses.getTotalCost();
        score += this.stats.getTotalCost();
        score += this.credits;

        return score;
    }

    /**
     * For example, {true, false} becomes "true.false."; the trailing dot is harmless because split
     * drops trailing empty tokens.
     */
    static String flagsToString(boolean[] array) {
        String output = "";
        for (int i = 0; i < array.length; i++) {
            output += array[i] + ".";
        }
        return output;
    }

    /**
     * Fills the array from the front. A shorter string leaves later flags as they were, a longer
     * one throws ArrayIndexOutOfBoundsException, and any token other than "true" (ignoring case)
     * reads as false.
     */
    private static void parseFlags(String entry, boolean[] array) {
        String[] levels = entry.split("\\.");

        for (int i = 0; i < levels.length; i++) {
            array[i] = Boolean.parseBoolean(levels[i]);
        }
    }

    /**
     * For example, 10 credits of DAILY_REWARD (ordinal 5) give "5-10."; HashMap order is not
     * fixed, so pair order can vary between saves.
     */
    final String rewardsToString() {
        String output = "";
        for (Reward key : this.rewardTotals.keySet()) {
            output = output + key.ordinal() + "-";
            output += String.valueOf(this.rewardTotals.get(key)) + ".";
        }
        return output;
    }

    /**
     * Pairs are read until the first bad one, whose exception ends the loop but keeps the pairs
     * already read. An empty string fails on its first pair and yields an empty map.
     */
    private static HashMap<Reward, Integer> parseRewards(String rewardString) {
        String[] pairs;
        HashMap<Reward, Integer> rewardMap;

        rewardMap = new HashMap<Reward, Integer>();

        try {
            pairs = rewardString.split("\\.");

            for (String pair : pairs) {
                String[] kvp;
                int kvpIndex;

                kvp = pair.split("-");

                kvpIndex = Integer.parseInt(kvp[0]);

                rewardMap.put(Reward.values[kvpIndex], Integer.parseInt(kvp[1]));
            }
        }
        catch (Exception ex) {
            // no defined rewards
        }

        return rewardMap;
    }

    public final void load(String entry) {
        String[] entries;
        int version;

        // Sections are parsed straight into this object, so an exception in a later section leaves
        // earlier ones applied. A missing section throws ArrayIndexOutOfBoundsException to the
        // caller, and unlisted versions leave the object unchanged.
        entries = entry.split("\\|");

        version = Integer.parseInt(entries[0]);
        switch (version) {
            case 4:
            {
                parseSession(entries[1]);
                parseStats(entries[2]);
                parseLevelProgress(entries[3]);
                parseQuestFlags(entries[4]);
                parseSettings(entries[5]);
                break;
            }
            case 3:
            {
                // Version 3 overwrites the listed fields with the defaults of a freshly
                // constructed SaveData, discarding the stored values. It then grants 500 credits
                // and queues an explanatory popup.
                SaveData tmpData = new SaveData();

                this.difficulty = tmpData.difficulty;
                this.soundEnabled = tmpData.soundEnabled;
                this.musicEnabled = tmpData.musicEnabled;
                this.vibrationEnabled = tmpData.vibrationEnabled;
                this.tutorialDone = tmpData.tutorialDone;
                this.autoFireEnabled = tmpData.autoFireEnabled;
                this.autoPilotEnabled = tmpData.autoPilotEnabled;
                this.hintLevel = tmpData.hintLevel;

                this.questFlag1 = tmpData.questFlag1;
                this.questFlag2 = tmpData.questFlag2;
                this.questFlag3 = tmpData.questFlag3;
                this.questFlag4 = tmpData.questFlag4;
                this.questFlag5 = tmpData.questFlag5;
                this.questFlag6 = tmpData.questFlag6;
                this.questFlag7 = tmpData.questFlag7;
                this.questFlag8 = tmpData.questFlag8;
                this.questFlag9 = tmpData.questFlag9;
                this.questFlag10 = tmpData.questFlag10;
                this.questFlag11 = tmpData.questFlag11;
                this.questFlag12 = tmpData.questFlag12;

                this.worldOneLevels = tmpData.worldOneLevels;
                this.worldTwoLevels = tmpData.worldTwoLevels;
                this.worldThreeLevels = tmpData.worldThreeLevels;

                this.currentWorld = tmpData.currentWorld;
                this.currentLevel = tmpData.currentLevel;

                this.rewardTotals = tmpData.rewardTotals;
                this.credits = tmpData.credits;

                this.upgrades.mainLevel = tmpData.upgrades.mainLevel;
                this.upgrades.secondaryLevel = tmpData.upgrades.secondaryLevel;
                this.upgrades.wingLevel = tmpData.upgrades.wingLevel;
                this.upgrades.crossLevel = tmpData.upgrades.crossLevel;

                this.defenses.shieldLevel = tmpData.defenses.shieldLevel;
                this.defenses.generatorLevel = tmpData.defenses.generatorLevel;
                this.defenses.plateLevel = tmpData.defenses.plateLevel;

                this.resources.selectedKind = tmpData.resources.selectedKind;
                this.resources.rocketSlots = tmpData.resources.rocketSlots;
                this.resources.rocketLevel = tmpData.resources.rocketLevel;
                this.resources.missileLevel = tmpData.resources.missileLevel;
                this.resources.plasmaLevel = tmpData.resources.plasmaLevel;
                this.resources.missileSlots = tmpData.resources.missileSlots;

                this.stats.level = tmpData.stats.level;
                this.hangar.level = tmpData.hangar.level;

                this.bonusCredits = tmpData.bonusCredits;
                this.sessionCount = tmpData.sessionCount;
                this.lastPlayedMillis = tmpData.lastPlayedMillis;
                this.dailyRewardDay = tmpData.dailyRewardDay;
                this.adBonusCount = tmpData.adBonusCount;
                this.introShown = tmpData.introShown;

                this.credits += 500;

                PopupManager.push(new Popup(
                        "¡THANKS!",
                        "Thank you for participating in the beta version of this game! We are restarting the savegame after adjusting the difficulty and bosses. Sorry for any inconvenience.\n\nAs a reward for the participation, we will reward you with 500 space credits!"
                ));
                return;
            }
            case 1:
            {
                // Version 1 leaves every field at its current value.
                return;
            }
            case 2:
            {
                // Version 2 reads the same layout as version 4.
                parseSession(entries[1]);
                parseStats(entries[2]);
                parseLevelProgress(entries[3]);
                parseQuestFlags(entries[4]);
                parseSettings(entries[5]);
                return;
            }
        }
    }

    private void parseSettings(String entry) {
        String[] args = entry.split(":");
        // The first field is an index into Difficulty.getAll(), so 0 to 3 map to BEGINNER to
        // EXPERT and any other value throws; for example, "2" gives STANDARD.
        this.difficulty = SaveData.Difficulty.getAll()[Integer.parseInt(args[0])];
        this.soundEnabled = Boolean.parseBoolean(args[1]);
        this.musicEnabled = Boolean.parseBoolean(args[2]);
        this.vibrationEnabled = Boolean.parseBoolean(args[3]);
        this.tutorialDone = Boolean.parseBoolean(args[4]);
        this.autoFireEnabled = Boolean.parseBoolean(args[5]);
        this.autoPilotEnabled = Boolean.parseBoolean(args[6]);
        this.hintLevel = Integer.parseInt(args[7]);
    }

    private void parseQuestFlags(String entry) {
        // Needs twelve fields; fewer throw ArrayIndexOutOfBoundsException.
        String[] args = entry.split(":");
        this.questFlag1 = Boolean.parseBoolean(args[0]);
        this.questFlag2 = Boolean.parseBoolean(args[1]);
        this.questFlag3 = Boolean.parseBoolean(args[2]);
        this.questFlag4 = Boolean.parseBoolean(args[3]);
        this.questFlag5 = Boolean.parseBoolean(args[4]);
        this.questFlag6 = Boolean.parseBoolean(args[5]);
        this.questFlag7 = Boolean.parseBoolean(args[6]);
        this.questFlag8 = Boolean.parseBoolean(args[7]);
        this.questFlag9 = Boolean.parseBoolean(args[8]);
        this.questFlag10 = Boolean.parseBoolean(args[9]);
        this.questFlag11 = Boolean.parseBoolean(args[10]);
        this.questFlag12 = Boolean.parseBoolean(args[11]);
    }

    private void parseLevelProgress(String entry) {
        // Fields 0 to 2 fill the existing world arrays in place through parseFlags, while field 5
        // replaces rewardTotals outright.
        String[] args = entry.split(":");
        parseFlags(args[0], this.worldOneLevels);
        parseFlags(args[1], this.worldTwoLevels);
        parseFlags(args[2], this.worldThreeLevels);
        this.currentWorld = Integer.parseInt(args[3]);
        this.currentLevel = Integer.parseInt(args[4]);
        this.rewardTotals = parseRewards(args[5]);
        this.credits = Integer.parseInt(args[6]);
    }

    private void parseStats(String entry) {
        String[] args = entry.split(":");
        this.upgrades.mainLevel = Integer.parseInt(args[0]);
        this.upgrades.secondaryLevel = Integer.parseInt(args[1]);
        this.upgrades.wingLevel = Integer.parseInt(args[2]);
        this.upgrades.crossLevel = Integer.parseInt(args[3]);
        this.defenses.shieldLevel = Integer.parseInt(args[4]);
        this.defenses.generatorLevel = Integer.parseInt(args[5]);
        this.defenses.plateLevel = Integer.parseInt(args[6]);
        this.resources.selectedKind = Integer.parseInt(args[7]);
        this.resources.rocketSlots = Integer.parseInt(args[8]);
        this.resources.rocketLevel = Integer.parseInt(args[9]);
        this.resources.missileLevel = Integer.parseInt(args[10]);
        this.resources.plasmaLevel = Integer.parseInt(args[11]);
        this.resources.missileSlots = Integer.parseInt(args[12]);
        this.stats.level = Integer.parseInt(args[13]);
        this.hangar.level = Integer.parseInt(args[14]);
        // the bombs came later: older saves end here
        if (args.length > 16) {
            // A current save splits into 17 fields, since the trailing ':' adds no token, so the
            // check passes; an older 15-field save keeps the constructor's bomb values.
            this.bombs.level = Integer.parseInt(args[15]);
            this.bombs.count = Integer.parseInt(args[16]);
        }
    }

    private void parseSession(String entry) {
        // Field 0 holds the reward totals, which are taken from the level progress section
        // instead, so reading starts at index 1.
        String[] args = entry.split(":");
        this.bonusCredits = Integer.parseInt(args[1]);
        this.sessionCount = Integer.parseInt(args[2]);
        this.lastPlayedMillis = Long.parseLong(args[3]);
        this.dailyRewardDay = Integer.parseInt(args[4]);
        this.adBonusCount = Integer.parseInt(args[5]);
        this.introShown = Boolean.parseBoolean(args[6]);
    }

    public final int getHighestWorld() {
        // A world counts as finished when its last stage flag is set; world two is checked first
        // so the higher result wins, and world three's flags play no part.
        if(worldTwoLevels[worldTwoLevels.length - 1])
            return 3;

        if(worldOneLevels[worldOneLevels.length - 1])
            return 2;

        return 1;
    }

    public final int getSectorProgress() {
        // Depends on currentWorld being 0 to 2, since any other value makes getWorldLevels return
        // null.
        return this.getWorldProgress(this.currentWorld);
    }

    private boolean[] getWorldLevels(int world) {
        // Maps 0, 1 and 2 to the world arrays and anything else to null, which callers then index.
        switch (world) {
            case 0:
                return worldOneLevels;
            case 1:
                return worldTwoLevels;
            case 2:
                return worldThreeLevels;
        }

        return null;
    }

    public final int getWorldProgress(int world) {
        boolean[] levels = getWorldLevels(world);
        int available = 0;

        // Counts unlocked stages from the start up to the first locked one, capped at 13. For
        // example, flags true, true, false, true give 2, because the gap stops the count.
        for (available = 0; available < levels.length; available++) {
            if(!levels[available]) break;
        }

        return Math.min(available, 13);
    }

    public final boolean isWorldUnlocked(int world) {
        // A world opens once the previous world's last flag is set; world 0 is always open and
        // unknown worlds stay closed.
        switch (world) {
            case 0:
                return true;
            case 1:
                return worldOneLevels[worldOneLevels.length - 1];
            case 2:
                return worldTwoLevels[worldTwoLevels.length - 1];
        }
        return false;
    }

    public final boolean isStageAvailable(int world, int level) {
        // level must lie within that world's array; other world values return false.
        switch (world) {
            case 0:
                return worldOneLevels[level];
            case 1:
                return worldTwoLevels[level];
            case 2:
                return worldThreeLevels[level];
        }
        return false;
    }

    public final void completeLevel() {
        if(currentWorld < 0 || currentWorld >= 3)
            return;

        boolean[] levels = getWorldLevels(currentWorld);

        // Checking the next flag first makes the reward, quest flags and unlock happen only on the
        // first clear of a stage; currentLevel + 1 must lie inside the world's array.
        if(levels[currentLevel + 1])
            return;

        // The reward goes to the record held by PlayerData and is granted before the unlock, as a
        // SECTOR_COMPLETED reward that shows no popup.
        PlayerData.getFileData().addReward(ProgressTables.getNextReward(), Reward.SECTOR_COMPLETED);
        levels[currentLevel + 1] = true;

        // World one milestones: stage 0 sets quest flags 1 to 4 and raises the generator level to
        // at least 1. Stage 4 sets flags 5 and 6 and a missile level of at least 1, and stage 8
        // sets flags 7 and 8 and a plasma level of at least 1. Each of these sets ADVANCED. Other
        // world one stages leave difficulty unchanged, while other stages in later worlds set
        // STANDARD.
        if(currentWorld == 0) {
            if (currentLevel == 0) {
                PlayerData.getFileData().questFlag4 = PlayerData.getFileData().questFlag3 = true;
                PlayerData.getFileData().questFlag2 = PlayerData.getFileData().questFlag1 = true;
                if (PlayerData.getFileData().defenses.generatorLevel == 0)
                    PlayerData.getFileData().defenses.generatorLevel = 1;
                difficulty = Difficulty.ADVANCED;
                return;
            } else if (currentLevel == 4) {
                PlayerData.getFileData().questFlag6 = PlayerData.getFileData().questFlag5 = true;
                PlayerData.getFileData().resources.missileLevel = Math.max(PlayerData.getFileData().resources.missileLevel, 1);
                difficulty = Difficulty.ADVANCED;
                return;
            } else if (currentLevel == 8) {
                PlayerData.getFileData().questFlag8 = PlayerData.getFileData().questFlag7 = true;
                PlayerData.getFileData().resources.plasmaLevel = Math.max(PlayerData.getFileData().resources.plasmaLevel, 1);
                difficulty = Difficulty.ADVANCED;
                return;
            } else if (currentLevel == 11) {
                // world one cleared
                difficulty = Difficulty.BEGINNER;
                return;
            }
        }
        else {
            if (currentLevel == 11 && currentWorld == 1) {
                // world two cleared
                difficulty = Difficulty.BEGINNER;
                return;
            }
            else if (currentLevel == 11 && currentWorld == 2) {
                // world three cleared
                difficulty = Difficulty.EXPERT;
                return;
            }

            difficulty = Difficulty.STANDARD;
        }
    }

    public final int getLastStage() {
        // Returns the index of the last stage in the unbroken unlocked run, never below 0; for
        // example, true, true, false gives 1.
        boolean[] levels = getWorldLevels(currentWorld);
        int available = 0;
        for (available = 0; available < levels.length; available++) {
            if (!levels[available]) break;
        }
        available--;
        return Math.max(available, 0);
    }

    public static int compare(SaveData oldData, SaveData newData) {
        // SaveData does not override equals, so this check only catches the same object. After it,
        // the record with more progress in its current world ranks higher, then the one with more
        // credits; 1 means oldData is ahead.
        if(oldData.equals(newData))
            return 0;

        if(oldData.getSectorProgress() > newData.getSectorProgress())
            return 1;

        if(oldData.getSectorProgress() < newData.getSectorProgress())
            return -1;

        if(oldData.credits > newData.credits)
            return 1;

        if(oldData.credits < newData.credits)
            return -1;

        return 0;
    }

    /**
     * Removes all the costly stuff from the inventory
     */
    public final void reset() {
        // Levels go back to their starting values, 1 for the main weapon and rockets and 0
        // elsewhere; credits, world progress and settings are untouched. Bombs are removed one at
        // a time, and the loop relies on removeBomb lowering count.
        this.bombs.level = 0;
        while(this.bombs.count > 0)
            this.bombs.removeBomb();

        this.hangar.level = 0;

        this.upgrades.mainLevel = 1;	// starting level is 1
        this.upgrades.secondaryLevel = 0;
        this.upgrades.wingLevel = 0;
        this.upgrades.crossLevel = 0;

        this.defenses.shieldLevel = 0;
        this.defenses.generatorLevel = 0;
        this.defenses.plateLevel = 0;

        this.stats.boosted = false;
        this.stats.premium = false;
        this.stats.level = 0;

        this.resources.rocketLevel = 1;
        this.resources.missileLevel = 0;
        this.resources.plasmaLevel = 0;

        this.resources.selectedKind = 0;
        this.resources.rocketSlots = 0;
        this.resources.missileSlots = 0;
    }

    public final void clearProgress() {
        // Locks every stage except the first in each world; currentWorld, currentLevel, credits
        // and rewards stay as they are.
        for (int i = 0; i < worldOneLevels.length; i++)
            worldOneLevels[i] = false;
        worldOneLevels[0] = true;

        for (int i = 0; i < worldTwoLevels.length; i++)
            worldTwoLevels[i] = false;
        worldTwoLevels[0] = true;

        for (int i = 0; i < worldThreeLevels.length; i++)
            worldThreeLevels[i] = false;
        worldThreeLevels[0] = true;
    }

    public final void addReward(int reward, Reward type) {
        // A zero amount returns before any bonus, total or popup, even for a type whose bonus
        // would make it positive.
        if(reward == 0)
            return;

        boolean displayDialog = true;
        String msgTitle = Assets.translate("REWARD");
        String msgText = "";

        if (type == this.bonusRewardType) {
            // The bonus is applied first, so the later 20 percent and the minimum of 10 work on
            // the bonus-inclusive amount.
            reward += this.bonusCredits;
        }

        switch (type) {
            case GATHERED_CREDITS: {
                // For example, with two or more ad bonuses, 47 gathered credits become 47 + 9 =
                // 56, the fifth rounding down.
                if (this.adBonusCount >= 2)
                    reward += reward / 5;

                displayDialog = false;
                break;
            }
            // Each ad type lifts small rewards to 10 and advances the ad bonus counter, whose own
            // popup is queued before the reward popup.
            case AD_TAPJOY: {
                if (reward < 10)
                    reward = 10;

                msgText = Assets.translate("earned_credits");
                showAdBonus();
                break;
            }
            case AD_POLLFISH: {
                if (reward < 10)
                    reward = 10;

                msgText = Assets.translate("earned_credits");
                showAdBonus();
                break;
            }
            case AD_REVMOB: {
                if (reward < 10)
                    reward = 10;

                msgText = Assets.translate("earned_credits");
                showAdBonus();
                break;
            }
            case DAILY_REWARD: {
                msgTitle = Assets.translate("daily_reward_title");
                // The key suffix is the current day, so days 1 to 7 use daily_reward1 to
                // daily_reward7.
                msgText = Assets.translate("daily_reward" + this.dailyRewardDay);
                break;
            }
            case SECTOR_COMPLETED: {
                msgText = Assets.translate("sector_completed");
                displayDialog = false;
                break;
            }
            case PURCHASE: {
                msgText = Assets.translate("purchase_popup_text");
                break;
            }
            case WORKAROUND_QUEST: {
                // Advances the ad bonus counter but leaves the reward text empty.
                showAdBonus();
                break;
            }
        }

        this.credits += reward;

        // Totals record the adjusted amount, bonus included.
        this.rewardTotals.merge(type, reward, Integer::sum);

        if (displayDialog) {
            Popup popup;

            // Only daily rewards use CreditsPopup; in both cases %CREDITS% in the text is replaced
            // by the final amount.
            if (type == Reward.DAILY_REWARD) {
                popup = new CreditsPopup();
                popup.setText(msgText.replace("%CREDITS%", String.valueOf(reward)));
                popup.setTitle(msgTitle);
            } else {
                popup = new Popup(msgTitle, msgText.replace("%CREDITS%", String.valueOf(reward)));
            }

            PopupManager.push(popup);
        }
    }

    private void showAdBonus() {
        // Capped at three steps, each showing the matching adbonus1 to adbonus3 text; from the
        // second step on, GATHERED_CREDITS pays 20 percent more.
        if (this.adBonusCount < 3) {
            this.adBonusCount++;

            PopupManager.push(new Popup(
                    Assets.translate("adbonus_title"),
                    Assets.translate("adbonus" + this.adBonusCount)
            ));
        }
    }

    public final void spendCredits(int amount) {
        // There is no balance check, so credits can go negative; callers must check first.
        this.credits -= amount;
    }

    /**
     * Ordinals are written to save strings by rewardsToString, so new constants must only be added
     * at the end.
     */
    public enum Reward {
        AD_TAPJOY,
        AD_POLLFISH,
        AD_REVMOB,
        SECTOR_COMPLETED,
        GATHERED_CREDITS,
        DAILY_REWARD,
        PURCHASE,
        WORKAROUND_QUEST;

        /**
         * Cached copy of values(), so parseRewards can map an ordinal without building a new array
         * each time.
         */
        public static final Reward[] values = Reward.values();
    }
}
