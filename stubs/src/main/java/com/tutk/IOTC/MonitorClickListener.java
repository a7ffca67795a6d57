// Stand-in for the TUTK IOTC SDK (not served anywhere): a tap on a Monitor.
package com.tutk.IOTC;

public interface MonitorClickListener {

	void OnClick();
}
