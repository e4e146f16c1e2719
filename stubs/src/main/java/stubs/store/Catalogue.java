// Stand-in (stubs/): the stores' catalogue of stubs/store/catalogue.txt, which both store stand-ins offer.
package stubs.store;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN (stubs/): the publisher's products as the stores list them, read from {@link #FILE} in the
 * working directory (the repository's root). A catalogue entry is no purchase.
 */
public final class Catalogue {

    public static final String FILE = "stubs/store/catalogue.txt";

    private Catalogue() {
    }

    /** One row a product: id, type (inapp or subs), title, price, price in micros, currency. */
    public static List<String[]> read() {
        List<String[]> products = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(Paths.get(FILE), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    products.add(line.trim().split("\\s*\\|\\s*"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the store's catalogue " + FILE, e);
        }
        return products;
    }
}
