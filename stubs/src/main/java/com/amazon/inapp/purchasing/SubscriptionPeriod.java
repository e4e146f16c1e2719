// Stand-in (stubs/) for the Amazon in-app purchasing SDK v1 class SubscriptionPeriod (not on Maven Central): only the members the app calls.
package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * STAND-IN (stubs/) for the class of the same name in the Amazon in-app purchasing SDK (v1), which
 * is not on Maven Central: only the members the app calls. The period of a subscription; the end date is null while it runs.
 */
public class SubscriptionPeriod {

    private final Date _startDate;
    private final Date _endDate;

    public SubscriptionPeriod(Date startDate, Date endDate) {
        _startDate = startDate;
        _endDate = endDate;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }
}
