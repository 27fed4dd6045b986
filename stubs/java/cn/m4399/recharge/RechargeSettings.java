// Stand-in for the recharge SDK's settings: the builder keeps what it is set, and create() makes
// it the settings that getSettings() returns.
package cn.m4399.recharge;

public class RechargeSettings {

    private static RechargeSettings settings;

    private boolean debugEnabled;
    private String gameName;
    private String gameUnion;
    private int orientation;
    private boolean supportExcess;
    private String currencyName;
    private int currencyRate;

    public static RechargeSettings getSettings() {
        return settings;
    }

    public String getGameUnion() {
        return gameUnion;
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    public static class Builder {
        private final RechargeSettings built = new RechargeSettings();

        public Builder setDebugEnabled(boolean debugEnabled) {
            built.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setGameName(String gameName) {
            built.gameName = gameName;
            return this;
        }

        public Builder setGameUnion(String gameUnion) {
            built.gameUnion = gameUnion;
            return this;
        }

        public Builder setOrientation(int orientation) {
            built.orientation = orientation;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            built.supportExcess = supportExcess;
            return this;
        }

        public Builder setGameCurrency(String name, int rate) {
            built.currencyName = name;
            built.currencyRate = rate;
            return this;
        }

        public RechargeSettings create() {
            settings = built;
            return built;
        }
    }
}
