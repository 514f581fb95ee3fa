package obronix.me.beta.data.source.model;

/**
 * A project member together with whether the member can see a given report or document
 * (visualizer), as shown in the share lists.
 */
public class UserVisualizationRelationship extends ProjectMember {

    private boolean visualizer;

    public UserVisualizationRelationship() {
    }

    public static UserVisualizationRelationship copyFromProjectMember(ProjectMember member, boolean visualizer) {
        UserVisualizationRelationship relationship = new UserVisualizationRelationship();
        relationship.setIdMember(member.getIdMember());
        relationship.setName(member.getName());
        relationship.setSurname(member.getSurname());
        relationship.setRole(member.getRole());
        relationship.setPending(member.isPending());
        relationship.setImageUrl(member.getImageUrl());
        relationship.visualizer = visualizer;
        return relationship;
    }

    public boolean isVisualizer() {
        return visualizer;
    }

    public void setVisualizer(boolean visualizer) {
        this.visualizer = visualizer;
    }
}
