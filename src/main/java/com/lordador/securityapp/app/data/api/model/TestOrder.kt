/*
 * Builds a fixed Order for testing, with two detail entries that share one attribute array whose
 * entries are not in number order.
 */
package com.lordador.securityapp.app.data.api.model

import java.util.Date

class TestOrder{
    companion object {
        /**
         * Creating fake order
         */
        fun createTestOrder(): Order {
            val fakeAttrs = arrayOf(OrderAttribute("Label1",1, "Value"),
                    OrderAttribute("Label3",3, "Value"),
                    OrderAttribute("Label2",2, "Value"))

            val fakeDetails = arrayOf(OrderDetails("Title", "SubTitle", "Summary",  "Detail", fakeAttrs),
                                      OrderDetails("Title1", "SubTitle1", "Summary",  "Detail", fakeAttrs))

            // The type and status are passed as their string values, and both dates are the
            // creation time.
            return Order("1", "de", Date(), NotificationType.SecureTAN.value, false, Date(), "secTAN", "123", TanStatusCode.Wrong.value, fakeDetails)
        }
    }
}
