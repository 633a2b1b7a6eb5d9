/**
 * Stand-in for the ad network's score SDK, which can't be had here.
 * It takes the report that GameCanvas sends and prints it instead of sending it to the network.
 */

public final class ScoreReporter
{

    public static void reportScore(int percentage, int score, int level) {
        System.out.println("ScoreReporter: score report sent: percentage " + percentage + ", score " + score + ", level " + level);
    }
}
