/*
 * Holds a fixed map from user name to a yyyy-MM-dd date string, filled in the constructor, plus
 * the name to check; Main reads both package-private fields directly.
 */
import java.util.HashMap;

public final class UserExpiryRegistry {
    final String userName;
    HashMap expiryDates;

    public UserExpiryRegistry(final String userName) {
        this.expiryDates = new HashMap();

        this.userName = userName;

        expiryDates.put("user01", "2016-12-31");
        expiryDates.put("user02", "2016-12-31");
        expiryDates.put("user03", "2016-12-31");
        expiryDates.put("user04", "2016-12-31");
        expiryDates.put("user05", "2016-12-31");
        expiryDates.put("user06", "2016-12-31");
        expiryDates.put("jane.doe", "2016-12-31");

    }

}
