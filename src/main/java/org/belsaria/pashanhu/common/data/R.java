package org.belsaria.pashanhu.common.data;

public final class R {
    public R() {
    }
}
