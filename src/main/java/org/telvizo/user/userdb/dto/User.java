/*
 * JPA entity for one row of the users table. Its id is generated on persist, its registration date
 * is stored as a timestamp, and its roles are read and written through the user_role join table.
 * That table links this entity's userId to the roleId of each role. The role entity maps the same
 * table with the columns swapped, and neither side uses mappedBy. The DAO queries select on these
 * field names (username, password, enabled, registrationDate and the others), so renaming a field
 * changes the JPQL it needs.
 */
package org.telvizo.user.userdb.dto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Entity of a user in the user database (table users).
 */
@Entity
@Table(name = "users")
public class User {

    /**
     * The value is null until persist assigns a generated id; findById and the role-by-user query
     * look rows up by it.
     */
    @Id
    @GeneratedValue
    private Long userId;
    /**
     * The username, password and other plain fields map to columns of the same name by JPA
     * defaults.
     */
    private String username;
    private String password;
    private String email;
    private String fax;
    private String phone;
    private String firstName;
    private String surname;
    private String notes;
    /**
     * TIMESTAMP keeps the time of day as well as the date; a null value is what marks a user as
     * not yet registered in the DAO queries.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Calendar registrationDate;
    /**
     * Primitive boolean, so it is never null and a new entity starts disabled.
     */
    private boolean enabled;
    /**
     * Each element of this list becomes one user_role row with this userId and the role's roleId;
     * removing an element removes that row when the user is saved.
     */
    @ManyToMany
    @JoinTable(name = "user_role", joinColumns = @JoinColumn(name = "userId"),
            inverseJoinColumns = @JoinColumn(name = "roleId"))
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

    public boolean getEnabled() {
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
