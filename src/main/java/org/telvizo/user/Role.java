/*
 * Plain role bean that callers pass to the role and user services. It holds the role's name,
 * description, default flag and its holders as a list of plain users. Equality rests on the id and
 * not on the name, so copies read separately can be matched in lists.
 */
package org.telvizo.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A role of the security data storage, with the users that hold it.
 * Two roles with the same id are equal.
 */
public class Role {

    private Long roleId;
    private String role;
    private String description;
    private boolean defaultRole;
    /**
     * Starts empty so callers can add holders before a role update without a null check.
     */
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

    public boolean isDefaultRole() {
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

    @Override
    public boolean equals(Object obj) {
        // A role whose id is still null equals only itself, so new unsaved roles never match each
        // other.
        return this == obj || (obj instanceof Role && roleId != null && roleId.equals(((Role) obj).roleId));
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, which stays consistent with equals.
        return Objects.hashCode(roleId);
    }
}
