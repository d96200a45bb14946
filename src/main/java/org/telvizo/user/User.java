/*
 * Plain user bean that callers and the user service exchange. It holds identity and contact
 * fields, the password digest, the registration date, the enabled flag and the roles held. It
 * defines no equals, so two copies of one user read separately are different objects, unlike
 * roles. The services save the roles list on update, and they fill in the date, the enabled flag
 * and the default roles on register.
 */
package org.telvizo.user;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A user of the security data storage, with the roles it holds.
 */
public class User {

    private Long userId;
    private String username;
    /**
     * Holds whatever string the caller sets; the tests and the example always set the output of
     * UserService.encrypt, and logins compare against it as given.
     */
    private String password;
    private String email;
    private String fax;
    private String phone;
    private String firstName;
    private String surname;
    private String notes;
    /**
     * Stays null for users made with create and is set by register; the service's registered and
     * registering queries split users on whether it is null.
     */
    private Calendar registrationDate;
    /**
     * Primitive boolean, so a new user is disabled until it is set or registered; most finder
     * methods match on this flag exactly.
     */
    private boolean enabled;
    /**
     * Starts empty so roles can be added before an update; remove on it relies on Role.equals by
     * id.
     */
    private List<Role> roles = new ArrayList<Role>();

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Calendar getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(Calendar registrationDate) {
        this.registrationDate = registrationDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }
}
