/*
 * Fetch mode for ManyToOne and OneToMany, where EAGER is the default.
 */
package br.com.brarerio.persistence;

public enum FetchType {
    EAGER
}
