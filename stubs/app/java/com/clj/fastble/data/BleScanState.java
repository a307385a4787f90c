// Stands in for the FastBle library (com.clj.fastble): the scanner's state.
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
