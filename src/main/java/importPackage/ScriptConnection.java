/*
 * Holds one parsed script line: the stimulus and reaction names, the frequency, the lemma and
 * which side the lemma belongs to. Through the inner DetailedNodes it resolves both names to node
 * keys.
 */
package importPackage;

import dbPackage.LemDataFunc;

import ralraDex.Lemma;

public class ScriptConnection { 
    private String stim;
    private String reak;
    private int freq;
    private boolean defineStim;
    private Lemma lemma;      
        
    // найденные
    public class DetailedNodes{
        protected int stimNode = -1;
        protected int reakNode = -1;
        protected boolean detailed;
        private DetailedNodes(){
            stimNode = -1;
            detailed = false;
        }
        /**
         * Looks up the lemma side with the lemma's name and label and the other side by name
         * alone, reading the outer connection's fields.
         */
        public boolean detailNodes(LemDataFunc ldb) {
            if (defineStim) {
                stimNode = ldb.getNode(stim, lemma.getName(), lemma.getLabel());
                reakNode = ldb.getNode(reak);
            } else {
                stimNode = ldb.getNode(stim);
                reakNode = ldb.getNode(reak, lemma.getName(), lemma.getLabel());
            }
            // Both keys must be positive; otherwise both are reset to -1 and false is returned, so
            // no half-resolved pair is kept.
            if (stimNode > 0 && reakNode > 0) 
                detailed = true;
            else {
                reakNode = -1;
                stimNode = -1;
            }
            return detailed;
        }
        public boolean isDetailed() {
            return detailed;
        }

        public int getReakNode() {
            return reakNode;
        }

        public int getStimNode() {
            return stimNode;
        }
    }
    public DetailedNodes detailedNodes;

    public ScriptConnection(Lemma lemma, String stim, String reak, int freq, boolean defineStim) {                
        this.lemma = lemma;
        this.stim = stim;
        this.reak = reak;
        this.freq = freq;
        this.defineStim = defineStim;  
        detailedNodes = new DetailedNodes();
    }

   
    public boolean isDefineStim() {
        return defineStim;
    }

    public int getFreq() {
        return freq;
    }      

    public Lemma getLemma() {
        return lemma;
    }

    public String getReak() {
        return reak;
    }

    public String getStim() {
        return stim;
    }

    @Override
    public String toString() {
        return stim+" -["+String.valueOf(freq)+"]->"+reak;
    }
    
    
}
