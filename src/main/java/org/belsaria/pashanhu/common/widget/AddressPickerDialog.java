/*
 * A bottom sheet that hosts an AddressWheelView with confirm and cancel buttons. Confirm passes
 * the wheel's current province, city and area names to the PickCallback and then closes the sheet.
 * Cancel only closes it.
 */
package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import org.belsaria.pashanhu.common.R;

public class AddressPickerDialog extends BottomSheetDialog implements View.OnClickListener {

  private AddressWheelView addressWheelView;
  private PickCallback callback;

  public AddressPickerDialog(@NonNull Context context) {
    super(context);
    setContentView(R.layout.dialog_address_picker);
    addressWheelView = (AddressWheelView)findViewById(R.id.v_address_wheel);
    findViewById(R.id.confirm).setOnClickListener(this);
    findViewById(R.id.cancel).setOnClickListener(this);
  }

  public void setResultCallback(@NonNull PickCallback callback) {
    this.callback = callback;
  }

  /**
   * Confirm calls the callback directly, so setResultCallback has to be called before the user can
   * press confirm. The names are read at tap time, so they match whatever the wheels show then.
   */
  @Override public void onClick(View v) {
    if (v.getId() == R.id.cancel) {
      dismiss();
    } else if (v.getId() == R.id.confirm) {
      callback.onResult(addressWheelView.getCurrentProvince(), addressWheelView.getCurrentCity(),
                        addressWheelView.getCurrentArea());
      dismiss();
    }
  }

  public interface PickCallback {
    void onResult(String province, String city, String area);
  }
}
