/*
 * Holds one user's profile, points and billing data in plain fields, filled either through the
 * full constructor or field by field with setters. getDatosLogin flattens the login fields into a
 * single pipe-separated string. The other methods each get or set one field.
 */
package org.drademex.mentiroso.login;

import org.drademex.mentiroso.tienda.BillingBean;

/**
 * A user: the logged-in one (GlobalBean slot 0) or another player. getDatosLogin() writes the
 * pipe-separated login record in the order MentirosoActivity and MenuLoginActivity read it back.
 */
public class UsuarioBean {

    private int id;
    private String nombre;
    private String apellido1;
    private String apellido2;
    private String email;
    private String password;
    private String pais;
    private String codPais;
    private String comAut;
    private String ciudad;
    private String pueblo;
    private String cp;
    private String aplicacion;
    private String token;
    private int puntos;
    private int puntosOffline;
    private String idFacebook;
    private String partAuto;
    private String idPerfil;
    /**
     * Each user gets its own BillingBean at construction and no setter replaces it, so getBilling
     * never returns null.
     */
    private BillingBean billing = new BillingBean();

    /**
     * Leaves every String field null and both point counters at 0 until setters fill them.
     */
    public UsuarioBean() {
    }

    /**
     * Parameter order differs from the record order of getDatosLogin: token is first in the record
     * but fourteenth here, partAuto follows cp in the record, and aplicacion is taken here but
     * left out of the record.
     */
    public UsuarioBean(int id, String nombre, String apellido1, String apellido2, String email,
            String password, String pais, String codPais, String comAut, String ciudad,
            String pueblo, String cp, String aplicacion, String token, int puntos,
            int puntosOffline, String idFacebook, String partAuto, String idPerfil) {
        this.id = id;
        this.nombre = nombre;
        this.apellido1 = apellido1;
        this.apellido2 = apellido2;
        this.email = email;
        this.password = password;
        this.pais = pais;
        this.codPais = codPais;
        this.comAut = comAut;
        this.ciudad = ciudad;
        this.pueblo = pueblo;
        this.cp = cp;
        this.aplicacion = aplicacion;
        this.token = token;
        this.puntos = puntos;
        this.puntosOffline = puntosOffline;
        this.idFacebook = idFacebook;
        this.partAuto = partAuto;
        this.idPerfil = idPerfil;
    }

    /**
     * The stored login record, 18 fields:
     * token|id|nombre|ap1|ap2|email|pass|pais|codpais|comaut|ciudad|pueblo|cp|partauto|puntos|puntosoffline|idfacebook|ID_PERFIL
     */
    public String getDatosLogin() {
        // String concatenation writes a null field as the text "null" and ints in decimal, so a
        // user from the empty constructor gives "null|0|null|..." with 18 parts. A value holding
        // '|' would split into extra parts when read back, so field values must stay free of that
        // character.
        return token + "|" + id + "|" + nombre + "|" + apellido1 + "|" + apellido2 + "|" + email
                + "|" + password + "|" + pais + "|" + codPais + "|" + comAut + "|" + ciudad
                + "|" + pueblo + "|" + cp + "|" + partAuto + "|" + puntos + "|" + puntosOffline
                + "|" + idFacebook + "|" + idPerfil;
    }

    public BillingBean getBilling() {
        return billing;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido1() {
        return apellido1;
    }

    public void setApellido1(String apellido1) {
        this.apellido1 = apellido1;
    }

    public String getApellido2() {
        return apellido2;
    }

    public void setApellido2(String apellido2) {
        this.apellido2 = apellido2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getCodPais() {
        return codPais;
    }

    public void setCodPais(String codPais) {
        this.codPais = codPais;
    }

    public String getComAut() {
        return comAut;
    }

    public void setComAut(String comAut) {
        this.comAut = comAut;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getPueblo() {
        return pueblo;
    }

    public void setPueblo(String pueblo) {
        this.pueblo = pueblo;
    }

    /**
     * cp has a setter but no getter; it is read back only as the thirteenth field of
     * getDatosLogin.
     */
    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getAplicacion() {
        return aplicacion;
    }

    /**
     * aplicacion is kept on the bean but is not part of the login record.
     */
    public void setAplicacion(String aplicacion) {
        this.aplicacion = aplicacion;
    }

    /**
     * No setter exists for token; only the full constructor sets it, and getDatosLogin puts it
     * first.
     */
    public String getToken() {
        return token;
    }

    public int getPuntos() {
        return puntos;
    }

    /**
     * puntos and puntosOffline are separate counters; both go into the record, puntos first.
     */
    public void setPuntos(int puntos) {
        this.puntos = puntos;
    }

    public int getPuntosOffline() {
        return puntosOffline;
    }

    public void setPuntosOffline(int puntosOffline) {
        this.puntosOffline = puntosOffline;
    }

    public String getIdFacebook() {
        return idFacebook;
    }

    public void setIdFacebook(String idFacebook) {
        this.idFacebook = idFacebook;
    }

    public String getPartAuto() {
        return partAuto;
    }

    public void setPartAuto(String partAuto) {
        this.partAuto = partAuto;
    }

    public String getIdPerfil() {
        return idPerfil;
    }

    public void setIdPerfil(String idPerfil) {
        this.idPerfil = idPerfil;
    }
}
