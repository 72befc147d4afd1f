/*
 * Storage choice for Temporal.value(): date only, time only, or both.
 */
package br.com.brarerio.persistence;

public enum TemporalType {

    DATE,
    TIME,
    TIMESTAMP
}
