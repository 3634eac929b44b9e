package com.galnonia.qrcodebarcode.fragments.scan;

import androidx.lifecycle.ViewModel;

/**
 * The scan screen's ViewModel. It holds no state yet.
 */
public class ScanViewModel extends ViewModel {
}
