package com.welberel.wellfit_ya.entity;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Service UUIDs read from a raw BLE advertising record (a series of length, type, data
 * structures). 16- and 32-bit UUIDs are expanded with the Bluetooth base UUID
 * 00000000-0000-1000-8000-00805f9b34fb.
 */
public class ScanRecord {

    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0x04;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0x05;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;

    private static final long BASE_UUID_MSB = 0x0000000000001000L;
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    private final List<ParcelUuid> serviceUuids;

    private ScanRecord(List<ParcelUuid> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    /**
     * Null, not an empty list, when the record has no service UUID.
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Returns null when scanRecord is null or a structure runs past the end of the array. A zero
     * length byte ends the record, so trailing zero padding is accepted.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<ParcelUuid>();
        int pos = 0;
        while (pos < scanRecord.length) {
            int fieldLength = scanRecord[pos++] & 0xff;
            if (fieldLength == 0) {
                break;
            }
            if (pos + fieldLength > scanRecord.length) {
                return null;
            }
            int fieldType = scanRecord[pos] & 0xff;
            int dataStart = pos + 1;
            int dataLength = fieldLength - 1;
            int uuidLength;
            switch (fieldType) {
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
                    uuidLength = 2;
                    break;
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
                    uuidLength = 4;
                    break;
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                    uuidLength = 16;
                    break;
                default:
                    uuidLength = 0;
                    break;
            }
            if (uuidLength > 0) {
                if (dataLength % uuidLength != 0) {
                    return null;
                }
                for (int i = dataStart; i < dataStart + dataLength; i += uuidLength) {
                    uuids.add(toParcelUuid(scanRecord, i, uuidLength));
                }
            }
            pos += fieldLength;
        }
        return new ScanRecord(uuids.isEmpty() ? null : uuids);
    }

    /**
     * Reads one UUID stored least significant byte first.
     */
    private static ParcelUuid toParcelUuid(byte[] data, int offset, int length) {
        if (length == 16) {
            long lsb = readLittleEndian(data, offset, 8);
            long msb = readLittleEndian(data, offset + 8, 8);
            return new ParcelUuid(new UUID(msb, lsb));
        }
        long shortUuid = readLittleEndian(data, offset, length);
        return new ParcelUuid(new UUID(BASE_UUID_MSB | (shortUuid << 32), BASE_UUID_LSB));
    }

    private static long readLittleEndian(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }
}
