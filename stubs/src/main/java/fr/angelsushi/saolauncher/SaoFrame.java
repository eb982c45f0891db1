// Stands in for the game launcher that the bootstraps start from the downloaded SAOlauncher.jar.
package fr.angelsushi.saolauncher;

public class SaoFrame {

    public static void main(String[] args) {
        System.out.println("SaoFrame stand-in started");
    }
}
