/*
 * Turns a survey web-service JSON reply, read with Gson, into a tree of inner classes: a Pesquisa
 * with its Inscricao list and its Questionario list, each Questionario with sorted Questao items,
 * their OpcaoQuestao options and the raw saved answer objects. The SurveyResponse constructor
 * builds the Pesquisa first, then attaches the top-level Inscricoes, and only then builds the
 * questionarios. That order matters because getAvaliadosQuestionario reads the pesquisa's
 * inscricao list to decide which questionarios are kept. copyWithAvaliado later makes a per-object
 * copy of a Questionario, filling Resposta values from the saved answers. The entity classes are
 * inner, not static, so each instance needs an enclosing SurveyResponse.
 */
package com.velsatro.vmobile.api.to.survey;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds either a parsed Pesquisa with success true, or the server's Error text with success false;
 * the no-arg constructor leaves pesquisa and error null and success false.
 */
public class SurveyResponse extends To {

	/**
	 * Null when the reply's Pesquisa was JSON null or parsing failed before it was assigned.
	 */
	private Pesquisa pesquisa;
	private boolean success;
	private String error;

	public SurveyResponse() {
	}

	/**
	 * Precondition: the Pesquisa key must be present, even if JSON null. When it is not null,
	 * Inscricoes must be present too, and the pesquisa object must hold PesquisaQuestionarios;
	 * when it is null, Error must be present.
	 */
	public SurveyResponse(JsonObject jsonObject) {
		try {
			// The success or error branch is chosen only by whether Pesquisa is JSON null.
			if (!jsonObject.get("Pesquisa").isJsonNull()) {

				final JsonObject pesquisaObj = jsonObject.getAsJsonObject("Pesquisa");
				this.pesquisa = new Pesquisa(pesquisaObj);
				// success is set before the lists are parsed, so a JsonParseException caught below
				// leaves success true with a partly filled pesquisa.
				this.success = true;

				// set inscricaos
				if (jsonObject.get("Inscricoes").isJsonNull() == false && jsonObject.getAsJsonArray("Inscricoes").size() > 0) {

					// Inscricoes sits at the top level, as a sibling of Pesquisa, not inside the
					// pesquisa object.
					JsonArray array = jsonObject.getAsJsonArray("Inscricoes");
					List<Inscricao> inscricaos = new ArrayList<Inscricao>();
					for (int i = 0; i < array.size(); i++) {
						JsonObject currObject = array.get(i).getAsJsonObject();
						Inscricao newInscricao = new Inscricao(currObject);
						inscricaos.add(newInscricao);
					}
					if (inscricaos.size() > 0) {
						// This must run before the questionarios loop, because
						// getAvaliadosQuestionario reads getPesquisa().getInscricaos(); without
						// it, every questionario gets no avaliados and is dropped. The avaliador
						// is the first inscricao in array order.
						this.pesquisa.setInscricaos(inscricaos);
						// set avaliador
						this.pesquisa.setAvaliador(inscricaos.get(0));
					}
				}

				// set questionarios
				if (pesquisaObj.get("PesquisaQuestionarios").isJsonNull() == false && pesquisaObj.getAsJsonArray("PesquisaQuestionarios").size() > 0) {

					// PesquisaQuestionarios is read from inside the pesquisa object, unlike
					// Inscricoes.
					JsonArray array = pesquisaObj.getAsJsonArray("PesquisaQuestionarios");
					List<Questionario> questionarios = new ArrayList<Questionario>();
					for (int i = 0; i < array.size(); i++) {
						JsonObject currObject = array.get(i).getAsJsonObject();
						Questionario newQuestionario = new Questionario(currObject);
						// The outer class may assign the inner class's private Avaliados field
						// directly.
						newQuestionario.Avaliados = getAvaliadosQuestionario(newQuestionario);

						// don't even add it in case of inconsistencies.
						if (newQuestionario.getAvaliados().size() > 0) {
							questionarios.add(newQuestionario);
						}
					}
					// If every questionario is skipped, questionarios stays null, and
					// isAllQuestionariesAnswered needs it set.
					if (questionarios.size() > 0) {
						this.pesquisa.setQuestionarios(questionarios);
					}
				}

			} else {
				// there was an error
				this.success = false;
				// The Error value must be present and readable as a string.
				this.error = jsonObject.get("Error").getAsString();
			}
		} catch (JsonParseException je) {
			// Only JsonParseException and its subclasses are caught; fields keep whatever was
			// assigned before the failure.
			je.printStackTrace();
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public Pesquisa getPesquisa() {
		return pesquisa;
	}

	public void setPesquisa(Pesquisa pesquisa) {
		this.pesquisa = pesquisa;
	}

	// ##############INTERFACES USADAS EM RELACAO A FUNCOES LAMBDA##########
	public interface Predicate<T> {
		boolean apply(T type);
	}

	// ########################HELPERS##############
	public static <T> Collection<T> filter(Collection<T> col, Predicate<T> predicate) {
		Collection<T> result = new ArrayList<T>();
		for (T element : col) {
			if (predicate.apply(element)) {
				result.add(element);
			}
		}
		return result;
	}

	// ################SET AVALIADOS#######################################################
	// match coupling between the inscricoes CodObjetoAvaliado e
	// QuestionarioId
	private List<Inscricao> getAvaliadosQuestionario(final Questionario questionario) {
		// The result is never null: with no inscricoes set, it is an empty list.
		List<Inscricao> avaliados = new ArrayList<Inscricao>();
		if (this.getPesquisa().getInscricaos() != null && this.getPesquisa().getInscricaos().size() > 0) {

			Predicate<Inscricao> validInscricaoPredicate = new Predicate<Inscricao>() {
				public boolean apply(Inscricao inscricao) {
					// Example: a questionario with idRef "3" keeps an inscricao whose Questionario
					// $ref is "3" and whose CodObjetoAvaliado is "X". An inscricao with that ref
					// but an empty or null code is dropped, and so is one whose ref is "4". The
					// questionario's idRef must be non-null.
					return questionario.getIdRef().equals(inscricao.getQuestionarioId()) && inscricao.getCodObjetoAvaliado() != null && inscricao.getCodObjetoAvaliado().length() > 0;
				}
			};

			// filter returns a Collection, so it is wrapped in an ArrayList to match the List
			// return type.
			avaliados = new ArrayList<Inscricao>(filter(this.getPesquisa().getInscricaos(), validInscricaoPredicate));
		}
		return avaliados;
	}

	// #############ENTITY CLASSES########################################################
	public class Pesquisa {

		/**
		 * The first inscricao of the reply, set together with inscricaos.
		 */
		private Inscricao avaliador;
		/**
		 * Not read by the JSON constructor, so it stays null unless setIdPesquisa is called.
		 */
		private Integer idPesquisa;
		private List<Inscricao> inscricaos;
		private List<Questionario> questionarios;
		/**
		 * Starts false and is not derived from permiteAnonimo, which comes from PermiteAnonimato.
		 */
		private Boolean anonimo = false;
		private Boolean permiteAnonimo;
		private String descricao;
		private String observacao;
		private String idRef;
		private Boolean obrigatoria;

		/**
		 * Every key read here must be present and non-null; $id becomes idRef.
		 */
		public Pesquisa(JsonObject jsonObject) {

			this.permiteAnonimo = jsonObject.get("PermiteAnonimato").getAsBoolean();
			this.descricao = jsonObject.get("Descricao").getAsString();
			this.observacao = jsonObject.get("Observacao").getAsString();
			this.idRef = jsonObject.get("$id").getAsString();
			this.obrigatoria = jsonObject.get("Obrigatoria").getAsBoolean();
		}

		public Integer getIdPesquisa() {
			return idPesquisa;
		}

		public void setIdPesquisa(Integer idPesquisa) {
			this.idPesquisa = idPesquisa;
		}

		public String getDescricao() {
			return descricao;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public String getObservacao() {
			return observacao;
		}

		public void setObservacao(String observacao) {
			this.observacao = observacao;
		}

		public Boolean getAnonimo() {
			return this.anonimo;
		}

		public void setAnonimo(boolean anonimo) {
			this.anonimo = anonimo;
		}

		public List<Inscricao> getInscricaos() {
			return inscricaos;
		}

		public void setInscricaos(List<Inscricao> inscricaos) {
			this.inscricaos = inscricaos;
		}

		public Inscricao getAvaliador() {
			return avaliador;
		}

		public void setAvaliador(Inscricao avaliador) {
			this.avaliador = avaliador;
		}

		public List<Questionario> getQuestionarios() {
			return questionarios;
		}

		public void setQuestionarios(List<Questionario> questionarios) {
			this.questionarios = questionarios;
		}

		public Boolean getObrigatoria() {
			return obrigatoria;
		}

		public Boolean getPermiteAnonimo() {
			return permiteAnonimo;
		}

		/**
		 * Counts the questionarios that have at least one questao with a saved resposta and
		 * compares that count with the number of questionarios. For example, two questionarios with
		 * two answered questoes in one and one in the other give 2 == 2, so true; with all three in
		 * one of them, 1 != 2, so false. Questionarios and each Questoes list must be set.
		 */
		public boolean isAllQuestionariesAnswered() {
			boolean allQuestionariesAnswered = true;
			int totalQuestionariesAnswered = 0;
			for (Questionario q : this.getQuestionarios()) {
				// getQuestoes sorts each questionario's stored list by Ordem as a side effect of
				// this loop.
				for (Questao qu : q.getQuestoes()) {
					if (qu.getWSSavedRespostas() != null && qu.getWSSavedRespostas().size() > 0) {
						totalQuestionariesAnswered++;
						// The break makes each questionario add at most one, so the count never
						// exceeds the number of questionarios.
						break;
					}
				}
			}
			if ((totalQuestionariesAnswered == this.getQuestionarios().size()) == false) {
				allQuestionariesAnswered = false;
			}

			return allQuestionariesAnswered;
		}
	}

	/**
	 * Every field is optional: an absent key or a JSON null value leaves the field null.
	 */
	public class Inscricao {
		private Integer IdInscricao;
		private String CodObjetoAvaliado;
		private String DescricaoObjetoAvaliado;
		private String QuestionarioId;
		private Participante Participante;

		public Inscricao(JsonObject jsonObject) {

			if (jsonObject.get("IdInscricao") != null && jsonObject.get("IdInscricao").isJsonNull() == false) {
				this.IdInscricao = jsonObject.get("IdInscricao").getAsInt();
			}

			if (jsonObject.get("CodObjetoAvaliado") != null && jsonObject.get("CodObjetoAvaliado").isJsonNull() == false) {
				this.CodObjetoAvaliado = jsonObject.get("CodObjetoAvaliado").getAsString();
			}

			if (jsonObject.get("DescricaoObjetoAvaliado") != null && jsonObject.get("DescricaoObjetoAvaliado").isJsonNull() == false) {
				this.DescricaoObjetoAvaliado = jsonObject.get("DescricaoObjetoAvaliado").getAsString();
			}

			if (jsonObject.get("Questionario") != null && jsonObject.get("Questionario").isJsonNull() == false) {
				// Stores the nested Questionario's $ref, which getAvaliadosQuestionario compares
				// with a Questionario's $id to link the two.
				this.QuestionarioId = jsonObject.getAsJsonObject("Questionario").get("$ref").getAsString();
			}

			if (jsonObject.get("Participante") != null && jsonObject.get("Participante").isJsonNull() == false) {
				this.Participante = new Participante(jsonObject.get("Participante").getAsJsonObject());
			}
		}

		public Integer getIdInscricao() {
			return IdInscricao;
		}

		public void setIdInscricao(Integer idInscricao) {
			IdInscricao = idInscricao;
		}

		public String getCodObjetoAvaliado() {
			return CodObjetoAvaliado;
		}

		public void setCodObjetoAvaliado(String codObjetoAvaliado) {
			CodObjetoAvaliado = codObjetoAvaliado;
		}

		public String getDescricaoObjetoAvaliado() {
			return DescricaoObjetoAvaliado;
		}

		public void setDescricaoObjetoAvaliado(String descricaoObjetoAvaliado) {
			DescricaoObjetoAvaliado = descricaoObjetoAvaliado;
		}

		public String getQuestionarioId() {
			return QuestionarioId;
		}

		public void setQuestionarioId(String questionarioId) {
			QuestionarioId = questionarioId;
		}

		public Participante getParticipante() {
			return Participante;
		}

		public void setParticipante(Participante participante) {
			Participante = participante;
		}
	}

	/**
	 * Only absent keys are tolerated and leave a field null; a present key must hold a value of
	 * the right type.
	 */
	public class Participante {
		private Integer IdParticipante;
		private String Nome;
		private String Sexo;
		private String Tipo;
		private String CodExterno;

		public Participante(JsonObject jsonObject) {
			if (jsonObject.get("IdParticipante") != null) {
				this.IdParticipante = jsonObject.get("IdParticipante").getAsInt();
			}
			if (jsonObject.get("Nome") != null) {
				this.Nome = jsonObject.get("Nome").getAsString();
			}
			if (jsonObject.get("Sexo") != null) {
				this.Sexo = jsonObject.get("Sexo").getAsString();
			}
			if (jsonObject.get("Tipo") != null) {
				this.Tipo = jsonObject.get("Tipo").getAsString();
			}
			if (jsonObject.get("CodExterno") != null) {
				this.CodExterno = jsonObject.get("CodExterno").getAsString();
			}

		}

		public Integer getIdParticipante() {
			return IdParticipante;
		}

		public void setIdParticipante(Integer idParticipante) {
			IdParticipante = idParticipante;
		}

		public String getNome() {
			return Nome;
		}

		public void setNome(String nome) {
			Nome = nome;
		}

		public String getSexo() {
			return Sexo;
		}

		public void setSexo(String sexo) {
			Sexo = sexo;
		}

		public String getTipo() {
			return Tipo;
		}

		public void setTipo(String tipo) {
			Tipo = tipo;
		}

		public String getCodExterno() {
			return CodExterno;
		}

		public void setCodExterno(String codExterno) {
			CodExterno = codExterno;
		}

	}

	/**
	 * Built from one PesquisaQuestionarios entry; Avaliados is set later by the outer class, and
	 * copies come from copyWithAvaliado.
	 */
	public class Questionario {

		private List<Inscricao> Avaliados;
		private Integer IdQuestionario;
		private String Descricao;
		private Boolean OrdemAleatoria;
		private Integer Ordem;
		private String TipoObjetoAvaliado;
		private String idRef;
		private List<Questao> Questoes;

		/**
		 * Sorts the stored list in place and returns that same list, not a copy; Questoes must be
		 * non-null, and so must each Ordem. Example: Ordem values 3, 1, 2 come back as 1, 2, 3.
		 * Collections.sort is stable, so questoes with equal Ordem keep their JSON order.
		 */
		public List<Questao> getQuestoes() {
			List<Questao> itens = this.Questoes;
			// sort the questions by Ordem
			Collections.sort(itens, new Comparator<Questao>() {
				public int compare(Questao o1, Questao o2) {
					Integer ordem1 = o1.getOrdem().intValue();
					Integer ordem2 = o2.getOrdem().intValue();
					// Reduces the compareTo result to -1, 0 or 1, which gives the same ordering as
					// returning compareTo directly.
					return ordem1.compareTo(ordem2) < 0 ? -1 : ordem1.compareTo(ordem2) > 0 ? 1 : 0;
				}
			});
			return itens;
		}

		public void setQuestoes(List<Questao> questoes) {
			this.Questoes = questoes;
		}

		public Questionario() {
		}

		/**
		 * OrdemAleatoria, Ordem and TipoObjetoAvaliado come from the wrapper entry; the id,
		 * Descricao, $id and questoes come from its nested Questionario object.
		 */
		public Questionario(JsonObject jsonObject) {

			final JsonObject questObj = jsonObject.getAsJsonObject("Questionario");

			this.IdQuestionario = questObj.get("IdQuestionario").getAsInt();
			this.Descricao = questObj.get("Descricao").getAsString();
			this.OrdemAleatoria = jsonObject.get("OrdemAleatoria").getAsBoolean();
			this.Ordem = jsonObject.get("Ordem").getAsInt();
			this.TipoObjetoAvaliado = jsonObject.get("TipoObjetoAvaliado").getAsString();
			this.idRef = questObj.get("$id").getAsString();

			// set questoes
			if (questObj.get("QuestionarioQuestaos").isJsonNull() == false && questObj.getAsJsonArray("QuestionarioQuestaos").size() > 0) {

				JsonArray array = questObj.getAsJsonArray("QuestionarioQuestaos");
				List<Questao> questoes = new ArrayList<Questao>();
				for (int i = 0; i < array.size(); i++) {
					JsonObject currObject = array.get(i).getAsJsonObject();
					Questao newQuestao = new Questao(currObject);
					questoes.add(newQuestao);
				}
				// Questoes stays null when QuestionarioQuestaos is JSON null or empty.
				this.Questoes = questoes;
			}
		}

		public Integer getIdQuestionario() {
			return IdQuestionario;
		}

		public void setIdQuestionario(Integer idQuestionario) {
			IdQuestionario = idQuestionario;
		}

		public String getDescricao() {
			return Descricao;
		}

		public void setDescricao(String descricao) {
			Descricao = descricao;
		}

		public Boolean getOrdemAleatoria() {
			return OrdemAleatoria;
		}

		public void setOrdemAleatoria(Boolean ordemAleatoria) {
			OrdemAleatoria = ordemAleatoria;
		}

		public Integer getOrdem() {
			return Ordem;
		}

		public void setOrdem(Integer ordem) {
			Ordem = ordem;
		}

		public String getTipoObjetoAvaliado() {
			return TipoObjetoAvaliado;
		}

		public void setTipoObjetoAvaliado(String tipoObjetoAvaliado) {
			TipoObjetoAvaliado = tipoObjetoAvaliado;
		}

		public String getIdRef() {
			return idRef;
		}

		public void setIdRef(String idRef) {
			this.idRef = idRef;
		}

		/**
		 * Creates the list on first use, so callers never receive null.
		 */
		public List<Inscricao> getAvaliados() {
			if (this.Avaliados == null) {
				this.Avaliados = new ArrayList<Inscricao>();
			}
			return Avaliados;
		}

		public void setAvaliados(List<Inscricao> avaliados) {
			Avaliados = avaliados;
		}

		/**
		 * Builds a copy for one evaluated object code. Questoes and options are new objects, while
		 * their scalar fields and the WSSavedRespostas list are shared by reference. Avaliados is
		 * not copied, so getAvaliados on the copy returns a new empty list. OpcaoCerta is not
		 * carried over and is null on copies.
		 */
		public Questionario copyWithAvaliado(String codigoObjeto) {

			// The copy is created with the same enclosing SurveyResponse instance as this
			// questionario.
			final Questionario questionarioCopy = new Questionario();
			questionarioCopy.IdQuestionario = this.IdQuestionario;
			questionarioCopy.Descricao = this.Descricao;
			questionarioCopy.OrdemAleatoria = this.OrdemAleatoria;
			questionarioCopy.Ordem = this.Ordem;
			questionarioCopy.TipoObjetoAvaliado = this.TipoObjetoAvaliado;
			questionarioCopy.idRef = this.idRef;
			if (this.Questoes != null && this.Questoes.size() > 0) {
				List<Questao> questaos = new ArrayList<Questao>();
				for (Questao questao : this.Questoes) {
					Questao newQuestao = new Questao();
					newQuestao.Obrigatoria = questao.Obrigatoria;
					newQuestao.Oculta = questao.Oculta;
					newQuestao.Ordem = questao.Ordem;
					newQuestao.Grupo = questao.Grupo;
					newQuestao.Peso = questao.Peso;
					newQuestao.IdQuestao = questao.IdQuestao;
					newQuestao.Enunciado = questao.Enunciado;
					newQuestao.MaxRespostas = questao.MaxRespostas;
					newQuestao.Tipo = questao.Tipo;
					newQuestao.Status = questao.Status;
					newQuestao.GrauDificuldade = questao.GrauDificuldade;
					newQuestao.IdRef = questao.IdRef;
					newQuestao.WSSavedRespostas = questao.WSSavedRespostas;
					// pega resposta qd for aberta
					if (questao.Tipo.equals("A")) {
						newQuestao.Resposta = getRespostaAberta(newQuestao, codigoObjeto);
					}
					// check if the questao has opcoes. if yes. go ahead and add
					// opcoes.
					if (questao.Opcaos != null && questao.Opcaos.size() > 0) {
						List<OpcaoQuestao> opcoes = new ArrayList<OpcaoQuestao>();
						for (OpcaoQuestao opcao : questao.Opcaos) {
							OpcaoQuestao newOpcao = new OpcaoQuestao();
							newOpcao.IdOpcao = opcao.IdOpcao;
							newOpcao.IdRef = opcao.IdRef;
							newOpcao.Descricao = opcao.Descricao;
							newOpcao.Ordem = opcao.Ordem;
							newOpcao.Peso = opcao.Peso;
							// pega resposta qd for fechada
							newOpcao.Resposta = getRespostaFechada(newQuestao, codigoObjeto, opcao);
							opcoes.add(newOpcao);
						}
						newQuestao.Opcaos = opcoes;
					}
					questaos.add(newQuestao);
				}
				questionarioCopy.Questoes = questaos;
			}
			return questionarioCopy;
		}

		// for opens
		private String getRespostaAberta(final Questao questao, String codigoObjeto) {
			// Returns the RespostaAberta of the first saved answer whose CodObjetoAvaliado equals
			// codigoObjeto. It returns null when there are no saved answers, when codigoObjeto is
			// null, or when nothing matches. Each saved item must contain a CodObjetoAvaliado key.
			// Example: saved items for codes "X" and "Y" with codigoObjeto "Y" return the second
			// item's text.
			String resposta = null;
			if (questao.WSSavedRespostas != null && questao.WSSavedRespostas.size() > 0 && codigoObjeto != null) {
				for (JsonObject item : questao.WSSavedRespostas) {
					if (!item.get("CodObjetoAvaliado").isJsonNull() && item.get("CodObjetoAvaliado").getAsString().equals(codigoObjeto)) {
						resposta = item.get("RespostaAberta").getAsString();
						break;
					}
				}
			}
			return resposta;
		}

		// for choices
		private String getRespostaFechada(final Questao questao, String codigoObjeto, final OpcaoQuestao opcao) {
			// Returns "1" when a saved answer for this object refers to both this question's IdRef
			// and this option's IdRef, and null otherwise. Example: a saved item with code "X",
			// Questao $ref "7" and Opcao $ref "9" gives "1" for question "7", option "9" and code
			// "X", but null for option "10".
			String resposta = null;
			if (questao.WSSavedRespostas != null && questao.WSSavedRespostas.size() > 0 && questao.IdRef != null && opcao.IdRef != null) {
				for (JsonObject item : questao.WSSavedRespostas) {
					// A saved answer whose CodObjetoAvaliado is JSON null matches only when
					// codigoObjeto is null. Otherwise the two codes must be equal.
					if (item.get("CodObjetoAvaliado").isJsonNull() ? codigoObjeto == null : item.get("CodObjetoAvaliado").getAsString().equals(codigoObjeto)) {
						if (item.get("Questao").getAsJsonObject().get("$ref").getAsString().equals(questao.IdRef) && item.get("Opcao").getAsJsonObject().get("$ref").getAsString().equals(opcao.IdRef)) {
							resposta = "1";
							break;
						}
					}
				}
			}
			return resposta;
		}
	}

	/**
	 * Resposta is not read from JSON; it is filled only by copyWithAvaliado or by setResposta.
	 */
	public class Questao {

		private String Resposta;
		private Boolean Obrigatoria;
		private Boolean Oculta;
		private Integer Ordem;
		private String Grupo;
		private Double Peso;
		private Integer IdQuestao;
		private String Enunciado;
		private String Tipo;
		private String Status;
		private String GrauDificuldade;
		private String IdRef;
		private Integer MaxRespostas;
		private List<OpcaoQuestao> Opcaos;
		/**
		 * Raw saved answer objects from the Respostas array, kept unparsed for getRespostaAberta
		 * and getRespostaFechada.
		 */
		private List<JsonObject> WSSavedRespostas;

		public Integer getIdQuestao() {
			return IdQuestao;
		}

		public String getIdRef() {
			return IdRef;
		}

		public String getEnunciado() {
			return Enunciado;
		}

		public String getTipo() {
			return Tipo;
		}

		public Integer getMaxRespostas() {
			return MaxRespostas;
		}

		public String getStatus() {
			return Status;
		}

		public String getGrauDificuldade() {
			return GrauDificuldade;
		}

		public Boolean getObrigatoria() {
			return Obrigatoria;
		}

		public Boolean getOculta() {
			return Oculta;
		}

		public Integer getOrdem() {
			return Ordem;
		}

		public String getGrupo() {
			return Grupo;
		}

		public Double getPeso() {
			return Peso;
		}

		public String getResposta() {
			return Resposta;
		}

		public void setIdQuestao(Integer idQuestao) {
			IdQuestao = idQuestao;
		}

		public void setIdRef(String idRef) {
			IdRef = idRef;
		}

		public void setEnunciado(String enunciado) {
			Enunciado = enunciado;
		}

		public void setTipo(String tipo) {
			Tipo = tipo;
		}

		public void setMaxRespostas(Integer maxRespostas) {
			MaxRespostas = maxRespostas;
		}

		public void setStatus(String status) {
			Status = status;
		}

		public void setGrauDificuldade(String grauDificuldade) {
			GrauDificuldade = grauDificuldade;
		}

		public void setObrigatoria(Boolean obrigatoria) {
			Obrigatoria = obrigatoria;
		}

		public void setOculta(Boolean oculta) {
			Oculta = oculta;
		}

		public void setOrdem(Integer ordem) {
			Ordem = ordem;
		}

		public void setGrupo(String grupo) {
			Grupo = grupo;
		}

		public void setPeso(Double peso) {
			Peso = peso;
		}

		public void setResposta(String resposta) {
			Resposta = resposta;
		}

		public List<OpcaoQuestao> getOpcaos() {
			return Opcaos;
		}

		public void setOpcaos(List<OpcaoQuestao> opcaos) {
			Opcaos = opcaos;
		}

		public List<JsonObject> getWSSavedRespostas() {
			return WSSavedRespostas;
		}

		public void setWSSavedRespostas(List<JsonObject> wSSavedRespostas) {
			WSSavedRespostas = wSSavedRespostas;
		}

		public Questao() {
		}

		/**
		 * Obrigatoria, Oculta, Ordem, Grupo and Peso come from the wrapper entry; the rest comes
		 * from the nested Questao object, whose $id becomes IdRef. All of these keys must be
		 * present, and only Grupo may be JSON null.
		 */
		public Questao(JsonObject jsonObject) {
			final JsonObject questObj = jsonObject.getAsJsonObject("Questao");

			this.Obrigatoria = jsonObject.get("Obrigatoria").getAsBoolean();
			this.Oculta = jsonObject.get("Oculta").getAsBoolean();
			this.Ordem = jsonObject.get("Ordem").getAsInt();
			if (!jsonObject.get("Grupo").isJsonNull()) {
				this.Grupo = jsonObject.get("Grupo").getAsString();
			}
			this.Peso = jsonObject.get("Peso").getAsDouble();

			this.IdQuestao = questObj.get("IdQuestao").getAsInt();
			this.Enunciado = questObj.get("Enunciado").getAsString();
			this.Tipo = questObj.get("Tipo").getAsString();
			this.Status = questObj.get("Status").getAsString();
			this.GrauDificuldade = questObj.get("GrauDificuldade").getAsString();
			this.IdRef = questObj.get("$id").getAsString();
			this.MaxRespostas = questObj.get("MaxRespostas").getAsInt();

			// set opcoes
			if (questObj.get("Opcaos").isJsonNull() == false && questObj.getAsJsonArray("Opcaos").size() > 0) {

				JsonArray array = questObj.getAsJsonArray("Opcaos");
				List<OpcaoQuestao> opcoes = new ArrayList<OpcaoQuestao>();
				for (int i = 0; i < array.size(); i++) {
					JsonObject currObject = array.get(i).getAsJsonObject();
					OpcaoQuestao newOpcaoQuestao = new OpcaoQuestao(currObject);
					opcoes.add(newOpcaoQuestao);
				}
				// Opcaos stays null when the array is JSON null or empty, which copyWithAvaliado
				// checks before copying options.
				this.Opcaos = opcoes;
			}

			// set respostas
			if (questObj.get("Respostas").isJsonNull() == false && questObj.getAsJsonArray("Respostas").size() > 0) {

				// The objects are stored as they are; their CodObjetoAvaliado, Questao, Opcao and
				// RespostaAberta members are read only when a copy is made.
				JsonArray array = questObj.getAsJsonArray("Respostas");
				List<JsonObject> respostas = new ArrayList<JsonObject>();
				for (int i = 0; i < array.size(); i++) {
					JsonObject currObject = array.get(i).getAsJsonObject();
					respostas.add(currObject);
				}
				this.WSSavedRespostas = respostas;
			}
		}
	}

	/**
	 * Resposta is set only on copies, where "1" marks an option chosen in a saved answer.
	 */
	public class OpcaoQuestao {

		private String Resposta;
		private Integer IdOpcao;
		private String Descricao;
		private String IdRef;
		private Integer Ordem;
		private Double Peso;
		private Float OpcaoCerta;

		public Integer getIdOpcao() {
			return IdOpcao;
		}

		public String getIdRef() {
			return IdRef;
		}

		public String getDescricao() {
			return Descricao;
		}

		public Integer getOrdem() {
			return Ordem;
		}

		public Double getPeso() {
			return Peso;
		}

		public Float getOpcaoCerta() {
			return OpcaoCerta;
		}

		public String getResposta() {
			return Resposta;
		}

		public void setIdOpcao(Integer idOpcao) {
			IdOpcao = idOpcao;
		}

		public void setIdRef(String idRef) {
			IdRef = idRef;
		}

		public void setDescricao(String descricao) {
			Descricao = descricao;
		}

		public void setOrdem(Integer ordem) {
			Ordem = ordem;
		}

		public void setPeso(Double peso) {
			Peso = peso;
		}

		public void setOpcaoCerta(Float opcaoCerta) {
			OpcaoCerta = opcaoCerta;
		}

		public void setResposta(String resposta) {
			Resposta = resposta;
		}

		public OpcaoQuestao() {
		}

		public OpcaoQuestao(JsonObject jsonObject) {
			this.IdOpcao = jsonObject.get("IdOpcao").getAsInt();
			this.Descricao = jsonObject.get("Descricao").getAsString();
			this.IdRef = jsonObject.get("$id").getAsString();
			this.Ordem = jsonObject.get("Ordem").getAsInt();
			this.Peso = jsonObject.get("Peso").getAsDouble();
			// OpcaoCerta may be JSON null and then stays null; every other key read here must be
			// present and non-null.
			if (!jsonObject.get("OpcaoCerta").isJsonNull()) {
				this.OpcaoCerta = jsonObject.get("OpcaoCerta").getAsFloat();
			}
		}
	}
}
