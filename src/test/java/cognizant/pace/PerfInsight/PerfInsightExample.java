/*
 * Starts a headless Chromium for the tests, and gives a command-line entry that loads each URL in
 * turn and prints what collectData returns for it, in local or central mode.
 */
package cognizant.pace.PerfInsight;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * A Selenium script's part: opens headless Chromium, loads each page and prints what
 * PerfInsightController.collectData gives for it.
 */
public class PerfInsightExample {

    public static WebDriver startBrowser() {
        // The driver and the browser are taken from fixed system paths, so both must be installed
        // there.
        System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
        ChromeOptions options = new ChromeOptions();
        options.setBinary("/usr/bin/chromium");
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
                "--disable-component-update", "--disable-sync", "--no-first-run");
        return new ChromeDriver(options);
    }

    public static void main(String[] args) {
        // The first argument must be local or central, and at least one URL must follow it;
        // otherwise only the usage line is printed.
        if (args.length < 2 || !(args[0].equals("local") || args[0].equals("central"))) {
            System.out.println("Usage: PerfInsightExample local|central URL...");
            return;
        }
        WebDriver driver = startBrowser();
        try {
            for (int i = 1; i < args.length; i++) {
                driver.get(args[i]);
                System.out.println(PerfInsightController.collectData(args[i], driver, args[0].equals("local")));
            }
        } finally {
            // Quitting in finally ends the browser even when a page load or a collection throws.
            driver.quit();
        }
    }
}
