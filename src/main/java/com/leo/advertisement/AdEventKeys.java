/*
 * Defines fixed sets of event ids that AdEngine reports alongside the ids built from slot ids. A
 * slot picks one set through its keySet field. Each set returns one id per event kind: request,
 * fill, impression, fill failure and click.
 */
package com.leo.advertisement;

public interface AdEventKeys {

    // Event ids reported for request, fill, impression, fill failure and click
    abstract class KeySetBase {
        /**
         * These methods are package-private, so only code in this package, such as AdEngine, can
         * read the ids.
         */
        abstract String requestKey();
        abstract String fillKey();
        abstract String impressionKey();
        abstract String fillFailedKey();
        abstract String clickKey();
    }

    /**
     * Each concrete set returns constant, non-empty ids, so AdEngine's empty-id checks never skip
     * them. No id repeats across the three sets.
     */
    class KeySetB extends KeySetBase {

        @Override
        String requestKey() {
            return "zAR";
        }

        @Override
        String fillKey() {
            return "zAS";
        }

        @Override
        String impressionKey() {
            return "zAU";
        }

        @Override
        String fillFailedKey() {
            return "zAT";
        }

        @Override
        String clickKey() {
            return "zAV";
        }
    }

    class KeySetC extends KeySetBase {

        @Override
        String requestKey() {
            return "zEV";
        }

        @Override
        String fillKey() {
            return "zEW";
        }

        @Override
        String impressionKey() {
            return "zEZ";
        }

        @Override
        String fillFailedKey() {
            return "zEX";
        }

        @Override
        String clickKey() {
            return "zFA";
        }
    }

    class KeySetD extends KeySetBase {

        @Override
        String requestKey() {
            return "zAZ";
        }

        @Override
        String fillKey() {
            return "zBA";
        }

        @Override
        String impressionKey() {
            return "zBC";
        }

        @Override
        String fillFailedKey() {
            return "zBB";
        }

        @Override
        String clickKey() {
            return "zBD";
        }
    }
}
