package fr.quanenix.agriculture.orion.preference;

import java.util.ArrayList;
import java.util.List;

/**
 * Communauté : un groupe de membres, administré par certains d'entre eux, avec lequel des
 * préférences de requête sont partagées.
 */
public class Community extends Owner {

    private static final long serialVersionUID = 1L;

    /** Les membres de la communauté. */
    private List<Member> members = new ArrayList<Member>();

    /** Les administrateurs de la communauté. */
    private List<Member> administrators = new ArrayList<Member>();

    /** Les préférences de requête partagées avec la communauté. */
    private List<QueryPreference> queryPreferencesShared = new ArrayList<QueryPreference>();

    /**
     * Ajoute un membre à la communauté, s'il n'en est pas déjà.
     *
     * @param member le membre
     */
    public void addMember(Member member) {
        // Null is ignored, and contains() keeps each member only once. Administrators are held in
        // a separate list, so adding one does not add a member here.
        if (member != null && !members.contains(member)) {
            members.add(member);
        }
    }

    /**
     * Retire un membre de la communauté.
     *
     * @param member le membre
     */
    public void removeMember(Member member) {
        // Removing someone who is not a member is a no-op.
        members.remove(member);
    }

    /**
     * Ajoute un administrateur à la communauté, s'il n'en est pas déjà.
     *
     * @param member le membre qui administre la communauté
     */
    public void addAdministrator(Member member) {
        if (member != null && !administrators.contains(member)) {
            administrators.add(member);
        }
    }

    /**
     * Retire un administrateur de la communauté.
     *
     * @param member le membre
     */
    public void removeAdministrator(Member member) {
        administrators.remove(member);
    }

    /**
     * @return les membres de la communauté
     */
    public List<Member> getMembers() {
        return members;
    }

    /**
     * @param members les membres de la communauté
     */
    public void setMembers(List<Member> members) {
        this.members = members;
    }

    /**
     * @return les administrateurs de la communauté
     */
    public List<Member> getAdministrators() {
        return administrators;
    }

    /**
     * @param administrators les administrateurs de la communauté
     */
    public void setAdministrators(List<Member> administrators) {
        this.administrators = administrators;
    }

    /**
     * @return les préférences de requête partagées avec la communauté
     */
    public List<QueryPreference> getQueryPreferencesShared() {
        // This is the live list. The query preference service adds and removes entries directly
        // and keeps QueryPreference.getCommunities() in step with it.
        return queryPreferencesShared;
    }

    /**
     * @param queryPreferencesShared les préférences de requête partagées avec la communauté
     */
    public void setQueryPreferencesShared(List<QueryPreference> queryPreferencesShared) {
        this.queryPreferencesShared = queryPreferencesShared;
    }

    /**
     * Avant la suppression de la communauté : les préférences de requête cessent d'être
     * partagées avec elle, et elle n'a plus ni membre ni administrateur.
     */
    @Override
    public void breakAssociations() {
        // Each preference must drop this community before the list is cleared, because the loop
        // reads queryPreferencesShared. Clearing first would leave those back-links in place. The
        // loop changes only the other side, never the list it iterates.
        for (QueryPreference queryPreference : queryPreferencesShared) {
            queryPreference.getCommunities().remove(this);
        }
        queryPreferencesShared.clear();
        members.clear();
        administrators.clear();
    }
}
