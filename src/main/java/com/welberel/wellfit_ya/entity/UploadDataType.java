/*
 * Lists three upload data kinds, HEADER, DATA and LAP, with no extra state.
 */
package com.welberel.wellfit_ya.entity;

public enum UploadDataType {
    HEADER, DATA, LAP
}
