package io.predict;

@SuppressWarnings("unused")
public enum TransportationMode {
    /**
     * No Activity
     */
    UNDETERMINED(0),
    /**
     * Driving with a car.
     */
    CAR(1),
    /**
     * Moving but not with a car.
     */
    NON_CAR(2),
    /**
     * Riding a bicycle.
     */
    BICYCLE(3);

    /**
     * Only stored; parcelling uses ordinal(), so keep the declaration order fixed.
     */
    private int value;

    TransportationMode(int value){
        this.value = value;
    }
}
