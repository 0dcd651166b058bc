// Part of the stand-in for the bank's server (not available): see BankServer.
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of an order to be confirmed with a secTAN, as the bank's e-banking hands it over:
 * titles and labelled values, kept in the order they are added.
 */
public final class OrderDetail {

    final String title;
    final String subTitle;
    final String summary;
    final String detailTitle;
    final List<String[]> attributes = new ArrayList<>();

    public OrderDetail(String title, String subTitle, String summary, String detailTitle) {
        if (title == null) {
            throw new IllegalArgumentException("title == null");
        }
        this.title = title;
        this.subTitle = subTitle;
        this.summary = summary;
        this.detailTitle = detailTitle;
    }

    /** Adds a labelled value; its sort order is its position. */
    public OrderDetail attribute(String label, String value) {
        if (label == null || value == null) {
            throw new IllegalArgumentException("label and value are required");
        }
        attributes.add(new String[]{label, value});
        return this;
    }
}
