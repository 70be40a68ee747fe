package org.belsaria.pashanhu.biz.profile;

/**
 * The profile module's name for the QR-code card page,
 * {@link org.belsaria.pashanhu.user.ui.QRCodeFragment}.
 */
public class QRCodeFragment extends org.belsaria.pashanhu.user.ui.QRCodeFragment {
}
