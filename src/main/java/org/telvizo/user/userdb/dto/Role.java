package org.telvizo.user.userdb.dto;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * Entity of a role in the user database (table roles). Its users map the same
 * join table as the roles of a user, so that either side saves the link.
 */
@Entity
@Table(name = "roles")
public class Role {

    /**
     * Field annotations make JPA use field access, so accessor names such as getDefaultRole do not
     * matter to the mapping.
     */
    @Id
    @GeneratedValue
    private Long roleId;
    private String role;
    private String description;
    private boolean defaultRole;
    /**
     * Mirrors the join table of User.roles with the columns swapped; both must name user_role,
     * roleId and userId alike. Adding here does not add to the user's list in memory until it is
     * read again.
     */
    @ManyToMany
    @JoinTable(name = "user_role", joinColumns = @JoinColumn(name = "roleId"),
            inverseJoinColumns = @JoinColumn(name = "userId"))
    private List<User> users = new ArrayList<User>();

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getDefaultRole() {
        return defaultRole;
    }

    public void setDefaultRole(boolean defaultRole) {
        this.defaultRole = defaultRole;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
